/*
 * Shows walk-in queue items as cards with a description, an optional name label and a background
 * drawable; items that carry a URL open it in Chrome when their banner is tapped. Binding sets the
 * card's accessibility text, stores the position on the banner as a tag, and attaches the adapter
 * as click listener only when a URL exists. onClick reads the tag back and fires an ACTION_VIEW
 * intent limited to the Chrome package; any exception is logged and a toast is shown.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.model.WalkInQueueModel;
import com.example.util.LogUtils;

import hdb.android.R;

import java.util.ArrayList;

public class WalkInQueueAdapter extends RecyclerView.Adapter<WalkInQueueAdapter.MyViewHolder> implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final ArrayList<WalkInQueueModel> imageModelArrayList;
    private final Context cntx;

    public WalkInQueueAdapter(Context context, ArrayList<WalkInQueueModel> imageModelArrayList) {
        cntx = context;
        inflater = LayoutInflater.from(context);
        this.imageModelArrayList = imageModelArrayList;
    }

    @NonNull
    @Override
    public WalkInQueueAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.waiting_screen_adapter, parent, false);
        return new WalkInQueueAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Screen readers announce the model's accessibility string for the whole card.
        holder.cardView.setContentDescription(imageModelArrayList.get(position).getAccessibilityString());
        holder.time.setText(imageModelArrayList.get(position).getDescription());
        // A null name leaves the label's visibility as the recycled view had it, an empty name
        // hides it, and any other name is shown.
        if(imageModelArrayList.get(position).getName()!=null){
            if(imageModelArrayList.get(position).getName().equalsIgnoreCase("")){
                holder.imageName.setVisibility(View.GONE);
            }else{
                holder.imageName.setVisibility(View.VISIBLE);
                holder.imageName.setText(imageModelArrayList.get(position).getName());
            }

        }
        holder.imageBanner.setBackgroundResource(imageModelArrayList.get(position).getImage_drawable());

        holder.imageBanner.setTag(position);
        // Clearing the listener when there is no URL stops a recycled banner from keeping the
        // listener of an earlier item. onClick therefore runs only for items with a non-null URL.
        if (imageModelArrayList.get(position).getUrl() != null)
            holder.imageBanner.setOnClickListener(this);
        else
            holder.imageBanner.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return imageModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time, imageName;
        RelativeLayout imageBanner;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv);
            imageBanner = itemView.findViewById(R.id.image_banner);
            imageName = itemView.findViewById(R.id.image_name);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        try {
            // Open the banner link in Chrome; fails if Chrome is not installed
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(imageModelArrayList.get(position).getUrl()));
            // Needed because the constructor accepts any Context, and starting an activity from a
            // non-Activity context requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.android.chrome");
            cntx.startActivity(i);
        } catch (Exception e) {
            // Catching every Exception also covers a URL the intent cannot handle; each failure
            // ends in the same toast.
            LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
            Toast.makeText(cntx, "For best viewing experience, please download Google Chrome.", Toast.LENGTH_LONG).show();
        }
    }
}
