/*
 * Binds a list of Offer objects to RecyclerView rows built from offer_list_row. Each row shows the
 * title, prefixed expiry date and code, and an image loaded by Picasso. The adapter keeps the list
 * it was given, so changes to that list appear only when the RecyclerView rebinds.
 */
package com.jallebex.sbazar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.MyViewHolder> {
    private ArrayList<Offer> offersList;
    Context context;
    public OfferAdapter(ArrayList<Offer> offersList, Context context) {
        this.offersList = offersList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offer_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Offer offer = offersList.get(position);
        holder.title.setText(offer.getTitle());
        holder.exp_date.setText("Expiry Date: "+offer.getExpiry_date());
        holder.code.setText("Offer Code: "+offer.getOffer_code());
        // An empty path loads the no_image drawable directly; any other path loads remotely with
        // no_image as both placeholder and error image.
        if(!offer.getImg_path().equals("")){
            Picasso.get().load(offer.getImg_path()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.image);
        }else{
            Picasso.get().load(R.drawable.no_image).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list passed to the constructor.
        return offersList.size();
    }
    /**
     * Caches the four row views so binding avoids repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, exp_date, code;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            exp_date = view.findViewById(R.id.exp_date);
            code = view.findViewById(R.id.code);
            image = view.findViewById(R.id.image_off);
        }
    }
}
