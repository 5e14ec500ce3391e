/*
 * Lets a user enter an offer's title, code and expiry date, pick an image, and send them all to a
 * server as one POST. The image comes from the system document picker. onActivityResult decodes
 * it, re-encodes it as PNG and keeps it as Base64 text in encoded_offer, which isValidData later
 * requires to be non-empty. On submit, isValidData copies the fields into the str_ fields, and
 * onClick then puts those into the request map. The reply reaches asyncRespone with flag 1, which
 * posts an audit record and shows a dialog for the returned status; the menu opens OffersList.
 */
package com.jallebex.sbazar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferUpload extends AppCompatActivity implements View.OnClickListener, PostDataAsync.OnAsyncRequestComplete
{
	ImageView               img_offer;
	Button                  bt_offer_upload;
	String                  str_title;
	String                  str_code;
	String                  str_expiry;
	/**
	 * Empty means no usable image has been picked; isValidData rejects the upload while it stays
	 * empty.
	 */
	String                  encoded_offer = "";
	/**
	 * The same value is passed to startActivityForResult and checked in onActivityResult, so only
	 * the picker's result is handled.
	 */
	private static final int READ_REQUEST_CODE = 42;
	EditText                et_of_title, et_of_code, et_expiry;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	CoordinatorLayout coordinatorLayout;
	Toolbar                  toolbar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_upload);
		img_offer = findViewById(R.id.offer_image);
		bt_offer_upload = findViewById(R.id.offer_upload);
		// The "pref" store is read again in asyncRespone for the "EmpCode" used in the audit
		// record.
		preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
		editor = preferences.edit();
		et_of_title = findViewById(R.id.offer_title);
		et_of_code = findViewById(R.id.offer_code);
		et_expiry = findViewById(R.id.offer_expiry);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		// AllCaps turns typed letters into upper case as they are entered, so the code is sent in
		// capitals.
		et_of_code.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		//		setting up toolbar

		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
		toolbar.setTitle("Upload Offer");
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		img_offer.setOnClickListener(this);
		bt_offer_upload.setOnClickListener(this);
		// Tapping the expiry field opens Utility.getDateDialog with et_expiry, instead of relying
		// on typed text.
		et_expiry.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{

			case R.id.offer_image:
				// The picker is limited to openable image documents, and its answer comes back to
				// onActivityResult under READ_REQUEST_CODE.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

				intent.addCategory(Intent.CATEGORY_OPENABLE);

				intent.setType("image/*");

				startActivityForResult(intent, READ_REQUEST_CODE);
				break;
			case R.id.offer_upload:
				//                call webService
				if (Utility.ConnectionDetector(this) && isValidData())
				{
					final HashMap<String, String> map = new HashMap<>();
					map.put("title", str_title);
					map.put("image", encoded_offer);
					map.put("code_name", str_code);
					map.put("expiry_date", str_expiry);

					// Request code 1 is what asyncRespone checks to recognise the reply to this
					// insert.
					new PostDataAsync(this, "http://shop-services.example/services/hyper_mart/insert_offers.php", map, 1, this).execute();

				}
				break;
			case R.id.offer_expiry:
				Utility.getDateDialog(this, et_expiry);
				break;
		}
	}

	/**
	 * Reads all three fields into the str_ fields, then checks title, code, expiry and image in
	 * that order. Because of the else-if chain, only the first failure gives a snackbar and focus.
	 */
	boolean isValidData()
	{
		View view = null;
		boolean is_admin_valid = true;

		str_title = et_of_title.getText().toString();
		str_code = et_of_code.getText().toString();
		str_expiry = et_expiry.getText().toString();
		// The date is converted before the empty check, so the check applies to the converted
		// value that is also sent.
		str_expiry = Utility.change_format1(str_expiry);

		if (TextUtils.isEmpty(str_title))
		{
			view = et_of_title;
			Snackbar.make(coordinatorLayout, "please enter offer title", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_code))
		{
			view = et_of_code;
			Snackbar.make(coordinatorLayout, "please enter offer Code", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_expiry))
		{
			view = et_expiry;
			Snackbar.make(coordinatorLayout, "please enter offer expiry date", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(encoded_offer))
		{
			view = img_offer;
			Snackbar.make(coordinatorLayout, "please select image to upload", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		if (!is_admin_valid)
		{
			// view is set in every failing branch, so it is non-null whenever is_admin_valid is
			// false.
			view.requestFocus();
		}
		return is_admin_valid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent resultData)
	{

		// Only handle the result of the image picker started with READ_REQUEST_CODE.

		if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			// The picked document comes back as a URI in the result intent.
			Uri uri = null;
			if (resultData != null)
			{
				uri = resultData.getData();
				Bitmap bitmap = null;
				// try-with-resources closes the stream whether decoding succeeds or throws.
				try (InputStream inputStream = getContentResolver().openInputStream(uri))
				{
					bitmap = BitmapFactory.decodeStream(inputStream);
					// The bitmap is shown before the null check, so a failed decode sets a null
					// image on the preview.
					img_offer.setImageBitmap(bitmap);
					if (bitmap == null)
					{
						// Clearing the text stops an earlier picked image from being uploaded
						// after a later pick fails to decode.
						encoded_offer = "";
						return;
					}
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// The picked image is always sent as PNG whatever its source format; for PNG
					// the quality value 100 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					byte[] bytes = outputStream.toByteArray();
					// NO_WRAP yields one line with no newline characters, so it can sit in a
					// single form field.
					encoded_offer = Base64.encodeToString(bytes, Base64.NO_WRAP);
					System.out.println("enocdes" + encoded_offer);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}


			}
		}
	}

	@Override
	public void asyncRespone(String result, int flag)
	{
		System.out.println("resss" + result);
		// Only the insert reply is handled; the audit request below uses flag 5, so its reply also
		// arrives here and is ignored.
		if (flag == 1)
		{
			if (result != null)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					JSONArray  jsonArray  = jsonObject.getJSONArray("output");
					// Only the first element of "output" is read; an empty array throws and lands
					// in the catch below.
					JSONObject jObj       = jsonArray.getJSONObject(0);
					// If no "EmpCode" was ever stored, "0" is sent as the admin code.
					String     temp       = preferences.getString("EmpCode", "0");

					HashMap<String, String> postData = new HashMap<String, String>();
					postData.put("e_admin_code", temp);
					postData.put("e_user_code", "");
					postData.put("emp_task", "Offer Upload");
					// The code is read from the field at reply time, not from str_code.
					postData.put("emp_description", "inserting offer with code: " + et_of_code.getText().toString() + " status: " + jObj.getString("status"));
					// The audit post is sent for every status, before any dialog is chosen.
					new PostDataAsync(this, "http://shop-services.example/services/hyper_mart/emp_audit.php?", postData, 5, this).execute();

					// Matching ignores case; a status other than these two shows no dialog.
					if (jObj.getString("status").equalsIgnoreCase("Inserted successfully"))
					{
						Utility.show_success("Offer Upload", "Inserted Successfully", this);
					}
					else if (jObj.getString("status").equalsIgnoreCase("Offer already Exists"))
					{
						Utility.show_failure("Offer Upload", "Offer already Exists", this);
					}


				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.offer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();


		// The offer_list item opens OffersList; other items go to the default handling.
		if (id == R.id.offer_list)
		{
			Intent intent = new Intent(OfferUpload.this, OffersList.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
