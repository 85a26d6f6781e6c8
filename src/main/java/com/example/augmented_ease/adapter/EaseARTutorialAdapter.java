/*
 * Feeds a RecyclerView of AR landing cards, inflating one row per item and filling its title,
 * caption and image. With a list it binds one card per ARLayoutModel. With null it falls back to
 * the parallel built-in title and content arrays, and getItemCount uses the same source so
 * positions stay in range.
 */
package com.example.augmented_ease.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.model.ARLayoutModel;
import com.example.augmented_ease.activity.AugmentedEaseMainFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import hdb.android.R;

/**
 * Landing-page carousel of AR for EASE, like ARTutorialAdapter: one card (title, caption, image)
 * per configuration entry, else built-in pages. A card shows its bundled drawable when the app has
 * one by the image's name, else the image from the configuration's base URL.
 */
public class EaseARTutorialAdapter extends RecyclerView.Adapter<EaseARTutorialAdapter.MyViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<ARLayoutModel> imageModelArrayList;
    /**
     * Parallel to imageTitle. When the list is null both are indexed by the same position, so they
     * must keep equal lengths.
     */
    private final String[] imageContent = new String[]{"See how grab bars and a ramp would fit in your home, in Augmented Reality."};
    private final String[] imageTitle = new String[]{"Virtual Fitting"};

    public EaseARTutorialAdapter(Context ctx, ArrayList<ARLayoutModel> imageModelArrayList) {
        inflater = LayoutInflater.from(ctx);
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.ar_landing_page_adapter_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // With no list, getItemCount returns imageTitle.length (1), so the only position bound
        // here is 0.
        if (imageModelArrayList == null) {
            holder.tutorialTitle.setText(imageTitle[position]);
            holder.content.setText(imageContent[position]);
            holder.imageView.setImageResource(R.drawable.arforease_sample);
            return;
        }
        ARLayoutModel model = imageModelArrayList.get(position);
        holder.tutorialTitle.setText(model.getLayoutName());
        holder.content.setText(model.getLayoutDescription());
        // A nonzero id names a bundled drawable. 0, the int default when nothing was set, means
        // load over the network.
        if (model.getLayoutImageId() != 0) {
            holder.imageView.setImageResource(model.getLayoutImageId());
        } else {
            // The URL is baseUrl with the image name appended as is, with no separator added.
            // Picasso shows the sample drawable until the download arrives and cancels earlier
            // requests aimed at this recycled ImageView.
            Picasso.get().load(AugmentedEaseMainFragment.baseUrl + model.getLayoutImage())
                    .placeholder(R.drawable.arforease_sample).into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Must pick the same source as onBindViewHolder, or positions would run past the end of
        // the arrays.
        return imageModelArrayList != null ? imageModelArrayList.size() : imageTitle.length;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView content;
        TextView tutorialTitle;

        MyViewHolder(View rowView) {
            super(rowView);
            imageView = rowView.findViewById(R.id.arImageView);
            content = rowView.findViewById(R.id.arContent);
            tutorialTitle = rowView.findViewById(R.id.arTutorialTitle);
        }
    }
}
