/*
 * A RecyclerView adapter that shows cards with a title, description and image, each tap reporting
 * the card's bound position to an OnItemClickListener. Items come from imageModelArrayList when it
 * is non-null, and from two built-in title, description and drawable entries otherwise. For model
 * items the image is loaded with Picasso from a server prefix string resource joined to the item's
 * image path, with a built-in drawable as placeholder; if that step throws, the built-in drawable
 * for the position is shown directly. This class does not assign imageModelArrayList, so while it
 * stays null the adapter shows the two built-in items.
 */
package com.example.augmented.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented_ease.model.EaseModel;
import com.squareup.picasso.Picasso;

import hdb.android.R;

import java.util.ArrayList;

public class ARDisplayModelAdapter extends RecyclerView.Adapter<ARDisplayModelAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The three arrays are parallel: index i gives the text, title and drawable of built-in item
     * i, and with two entries each getItemCount returns 2 in fallback mode.
     */
    private final String[] imageContent = {"These are the details and specifications.", "These are the details and specifications."};
    private final String[] imageTitle = {"Toilets", "Door and Grilles"};
    private final int[] imageList = {R.drawable.white_grab_bar, R.drawable.white_u_shaped_grab_bar};

    private final LayoutInflater inflater;

    Context ctx;
    private OnItemClickListener listener;
    /**
     * Scratch fields overwritten on every bind and read only within that same bind.
     */
    String title, description;

    ArrayList<EaseModel> imageModelArrayList;

    /**
     * The inflater is created once from the context here and reused for every card.
     */
    public ARDisplayModelAdapter(Context ctx, OnItemClickListener listener) {
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ar_hip_display_model_name, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Tags the card with its adapter position at bind time.
        holder.card_view.setTag(position);

        // Fills the card from the built-in arrays first; the chosen title and description
        // overwrite this text further down.
        holder.objectName.setText(imageTitle[position]);
        holder.objectDescription.setText(imageContent[position]);
        holder.objectSampleImage.setImageResource(imageList[position]);

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this card was bound.
                listener.onItemClick(position);
            }
        });
        // The screen size is used only to compute the scale factors in the fallback image paths
        // below.
        Display display = ((WindowManager) this.ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if(imageModelArrayList != null) {
            title = imageModelArrayList.get(position).getObjectTitle();
            description = imageModelArrayList.get(position).getObjectDescription();
        } else {
            title = imageTitle[position];
            description = imageContent[position];
        }
        try {
                // getRealSize includes system decoration areas; on older platforms without it the
                // NoSuchMethodError falls back to getSize.
                display.getRealSize(size);
        } catch (NoSuchMethodError err) {
                display.getSize(size);
        }
        int width = size.x;
        int height = size.y;
        // Any failure here, such as a null imageModelArrayList, lands in the catch and shows the
        // bundled drawable instead.
        try {
            // The placeholder index wraps with position % imageList.length, so position 3 with two
            // drawables uses drawable 1.
            String url = ctx.getResources().getString(R.string.server_texture) + imageModelArrayList.get(position).getObjectImageUrl();
            if(url != null) {
                // Picasso downloads off the main thread. The bundled drawable stays shown until the
                // download arrives, or if it fails.
                Picasso.get().load(url).placeholder(imageList[position % imageList.length]).into(holder.objectSampleImage);
                holder.objectName.setText(title);
                holder.objectDescription.setText(description);
            } else {
                // The bundled drawable for this position is shown unscaled as the card's image.
                Bitmap bitmapOrg = ((BitmapDrawable)ContextCompat.getDrawable(ctx,imageList[position])).getBitmap();
                int widthBitMap = bitmapOrg.getWidth();
                int heightBitMap = bitmapOrg.getHeight();
                // This is two thirds of the screen height. A 1920-pixel screen
                // gives 1280.
                int targetHeight = (int)(height/1.5);
                // Scales the bitmap width to the screen width; a 1080-pixel screen and a 540-pixel
                // bitmap give 2.0.
                float scaleWidth = ((float) width) / widthBitMap;
                float scaleHeight = ((float) targetHeight) / heightBitMap;
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.postScale(scaleWidth, scaleHeight);

                // "RECREATE" THE NEW BITMAP
                Bitmap.createBitmap(bitmapOrg, 0, 0, widthBitMap, heightBitMap, matrix, true);
                holder.objectName.setText(title);
                holder.objectDescription.setText(description);
                holder.objectSampleImage.setImageBitmap(bitmapOrg);
            }
        }  catch (Exception e) {
            // Repeats the non-Picasso branch, using the title and description already chosen
            // above.
            Bitmap bitmapOrg = ((BitmapDrawable)ContextCompat.getDrawable(ctx,imageList[position])).getBitmap();
            int widthBitMap = bitmapOrg.getWidth();
            int heightBitMap = bitmapOrg.getHeight();
            int targetHeight = (int)(height/1.5);
            float scaleWidth = ((float) width) / widthBitMap;
            float scaleHeight = ((float) targetHeight) / heightBitMap;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap.createBitmap(bitmapOrg, 0, 0, widthBitMap, heightBitMap, matrix, true);
            holder.objectName.setText(title);
            holder.objectDescription.setText(description);
            holder.objectSampleImage.setImageBitmap(bitmapOrg);
        }
    }

    @Override
    public int getItemCount() {
        // Sizes the list from the model list when present; otherwise the two built-in items.
        return imageModelArrayList != null ? imageModelArrayList.size() : imageTitle.length;
    }

    /**
     * Caches the view lookups once per inflated card so rebinding a recycled card skips
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView objectName;
        TextView objectDescription;
        ImageView objectSampleImage;
        CardView card_view;

        MyViewHolder(View itemView) {
            super(itemView);
            objectName = (TextView) itemView.findViewById(R.id.ease_object_name);
            objectDescription = (TextView) itemView.findViewById(R.id.ease_object_description);
            objectSampleImage = (ImageView) itemView.findViewById(R.id.ease_object_sample);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
