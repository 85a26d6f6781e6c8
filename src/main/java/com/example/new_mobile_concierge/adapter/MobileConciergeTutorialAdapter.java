/*
 * Supplies a two-page tutorial in which each page shows a drawable, a title and a body text taken
 * from three parallel arrays at the same index.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdb.android.R;

public class MobileConciergeTutorialAdapter extends RecyclerView.Adapter<MobileConciergeTutorialAdapter.MyViewHolder> {

    /**
     * The three arrays are read at the same index, so they must keep the same length and order;
     * index 0 pairs the first image with the first title and the first body text.
     */
    private final int[] myImageList = new int[]{R.drawable.scannric, R.drawable.queuenumber};
    private final String[] imageContent = new String[]{"Scan your NRIC and get a queue number when you are within the premises.", "Receive push notification alerts on your phone when it is your turn."};
    private final String[] imageTitle = new String[]{"Convenience on the go", "Relax while you wait"};

    private final LayoutInflater inflater;

    public MobileConciergeTutorialAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mobile_concierge_tutorial, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.imageView.setImageResource(myImageList[position]);
        holder.content.setText(imageContent[position]);
        holder.tutorialTitle.setText(imageTitle[position]);
    }

    @Override
    public int getItemCount() {
        // Fixed at 2 to match the arrays; a count above their length would make onBindViewHolder
        // throw ArrayIndexOutOfBoundsException.
        return 2;
    }

    /**
     * An inner, non-static class, so each holder refers to its adapter; the constructor fills the
     * three view fields declared below it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            content = (TextView) itemView.findViewById(R.id.content);
            tutorialTitle = (TextView) itemView.findViewById(R.id.tutorialTitle);
        }

        ImageView imageView;
        TextView content;
        TextView tutorialTitle;
    }
}
