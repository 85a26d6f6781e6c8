/*
 * Binds the AR landing tutorial pages, each with a title, a description and an image. The image is
 * downloaded from ARLandingActivity.serverBaseUrl plus the model's image path. Text comes from the
 * ARLayoutModel list, or from built-in arrays when the list is null, in which case the page count
 * is three. The download runs on a background thread, and the result is posted back to the image
 * view only if the holder still shows the same position. If the download fails, or anything throws
 * before it starts, a bundled drawable scaled by showBundledImage is shown instead.
 */
package com.example.augmented.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.ARLandingActivity;
import com.example.augmented.model.ARLayoutModel;

import hdb.android.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ARTutorialAdapter extends RecyclerView.Adapter<ARTutorialAdapter.MyViewHolder> implements View.OnTouchListener{

    Context ctx;
    private final LayoutInflater inflater;
    ArrayList<ARLayoutModel> imageModelArrayList;
    /**
     * Read at position modulo its length, like the text fallbacks that share these three entries.
     */
    private final int[] myImageList = new int[]{R.drawable.hipimage,R.drawable.hipimage,R.drawable.hipimage};
    private final String[] imageContent = new String[]{"Eligible for the Home Improvement Programme (HIP)? View your future toilet in Augmented Reality!", "Browse through your precinct's HIP packages virtually.", "Browse through your precinct's HIP packages virtually."};
    private final String[] imageTitle = new String[]{"Virtual Selection", "Virtual Selection", "Virtual Selection" };


    public ARTutorialAdapter(Context ctx, ArrayList<ARLayoutModel> imageModelArrayList){

        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public ARTutorialAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ar_landing_page_adapter_new, parent, false);
        return new ARTutorialAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ARTutorialAdapter.MyViewHolder holder, final int position) {

        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        String title,content;

        // With a null list, the built-in arrays are used; getItemCount then returns 3, so
        // positions stay within their bounds.
        if (imageModelArrayList != null) {
            title = imageModelArrayList.get(position).getLayoutName();
            content = imageModelArrayList.get(position).getLayoutDescription();
        }
        else {
            title =imageTitle[position];
            content = imageContent[position];
        }

        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        int screenWidth = size.x;
        int screenHeight = size.y;

        try {
            // With a null list, this get throws and the catch shows the bundled image with the
            // built-in text.
            String imageUrl = ARLandingActivity.serverBaseUrl + imageModelArrayList.get(position).getLayoutImage();
            if (imageUrl != null) {

            // A malformed URL throws here, before the thread starts, and falls through to the
            // bundled image.
            URL url = new URL(imageUrl);
                // The network read runs off the main thread, where Android forbids it. A failed
                // read or decode leaves the result null.
                new Thread(() -> {
                    Bitmap downloaded = null;
                    try (InputStream in = url.openStream()) {
                        downloaded = BitmapFactory.decodeStream(in);
                    } catch (Exception ignored) {
                    }
                    final Bitmap result = downloaded;
                    // Views may only be changed on the UI thread, so the result is handed back
                    // through the image view's queue.
                    holder.imageView.post(() -> {
                        // During the download, the holder may have been recycled for another page
                        // or removed, in which case the adapter position is -1. A stale result is
                        // dropped so it does not overwrite the newer page.
                        if (holder.getAdapterPosition() != position) return;
                        if (result != null) holder.imageView.setImageBitmap(result);
                        else showBundledImage(holder, position, screenWidth, screenHeight);
                    });
                }).start();
                // Text is set at once, while the view keeps its previous image until the download
                // lands.
                holder.content.setText(content);
                holder.tutorialTitle.setText(title);
             }
            else {
                    showBundledImage(holder, position, screenWidth, screenHeight);
                    holder.content.setText(content);
                    holder.tutorialTitle.setText(title);
                }

        }catch (Exception e) {
            // Fall back to the bundled image scaled to half the screen height
            showBundledImage(holder, position, screenWidth, screenHeight);
            holder.content.setText(content);
            holder.tutorialTitle.setText(title);
        }


    }


    /**
     * The bundled image for the position, scaled to the screen width and half the screen height
     * (for example 2400 px gives 1200 px), each separately. The cast requires the resource to be
     * a bitmap drawable.
     */
    private void showBundledImage(MyViewHolder holder, int position, int screenWidth, int screenHeight) {
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, myImageList[position % myImageList.length])).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postScale((float) screenWidth / bitmap.getWidth(), (float) (screenHeight / 2) / bitmap.getHeight());
        holder.imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public int getItemCount() {
         // Without a model list, the count falls back to three built-in pages, matching the text
         // arrays.
         return imageModelArrayList != null ? imageModelArrayList.size() : myImageList.length;
    }

    /**
     * The row's three views are looked up once when it is inflated and reused on every rebind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView content;
        TextView tutorialTitle;

        public MyViewHolder(View rowView) {
            super(rowView);
            imageView = (ImageView) rowView.findViewById(R.id.arImageView);
            content = (TextView) rowView.findViewById(R.id.arContent);
            tutorialTitle = (TextView) rowView.findViewById(R.id.arTutorialTitle);
        }
    }

}
