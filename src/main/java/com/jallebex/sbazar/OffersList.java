/*
 * Fetches every offer from the server when the screen is created and shows them in a RecyclerView
 * with a count line. onCreate posts an empty map with flag 1 only if Utility.ConnectionDetector
 * allows it. The reply in asyncRespone becomes Offer objects in offerList, which then backs a new
 * OfferAdapter.
 */
package com.jallebex.sbazar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersList extends AppCompatActivity implements PostDataAsync.OnAsyncRequestComplete
{
	private RecyclerView         recyclerView;
	private OfferAdapter         mAdapter;
	/**
	 * Filled only by asyncRespone; each reply appends to it and nothing clears it.
	 */
	private ArrayList<Offer>     offerList = new ArrayList<Offer>();
	CoordinatorLayout            coordinatorLayout;
	String                       total_count;
	Toolbar   toolbar;
	TextView  tv_offers_count;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers_list);
		//		setting up toolbar
		toolbar = findViewById(R.id.toolbar);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
		toolbar.setTitle("Offer List");
		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		recyclerView = findViewById(R.id.recycler_view);
		tv_offers_count = findViewById(R.id.tv_offers_count);

		// With no connection nothing is requested, and the list never gets an adapter.
		if (Utility.ConnectionDetector(this))
		{
			HashMap<String, String> map = new HashMap<String, String>();
			new PostDataAsync(this, "http://shop-services.example/services/hyper_mart/get_offers.php", map, 1, this).execute();
		}
	}


	@Override
	public void asyncRespone(String result, int flag)
	{
		if (flag == 1)
		{
			if (result != null)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// The count shown comes from the server's "total" field, not from the number
					// of parsed entries.
					total_count = jsonObject.getString("total");
					JSONArray jsonArray = jsonObject.getJSONArray("output");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jObj  = jsonArray.getJSONObject(i);
						Offer      offer = new Offer();
						offer.setTitle(jObj.getString("title"));
						offer.setImg_path(jObj.getString("image"));
						offer.setOffer_code(jObj.getString("code_name"));
						offer.setExpiry_date(jObj.getString("expiry_date"));
						offerList.add(offer);
					}
					tv_offers_count.setText("Total Offers Count: " + total_count);
					// The adapter is built only after every entry is parsed, so a parse error
					// leaves the list without an adapter, even though earlier entries are already
					// in offerList.
					mAdapter = new OfferAdapter(offerList, this);

					RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
					recyclerView.setLayoutManager(mLayoutManager);
					recyclerView.setItemAnimator(new DefaultItemAnimator());
					recyclerView.setAdapter(mAdapter);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
