/*
 * Lists ramp models as cards in a RecyclerView. Each card starts with a bundled title, description
 * and drawable, and these are replaced by the EaseModel's text and a Picasso image loaded from the
 * server_texture prefix plus the model's image URL. A card tap is passed to the
 * OnItemClickListener supplied by the caller. The adapter's own onClick reads the position from
 * the clicked view's tag and looks for the model file in the public Downloads folder. If the file
 * is there, it starts AugmentedRealityMainActivity. If not, DownloadModel queues a DownloadManager
 * request and then calls viewModelInAR, which starts the activity only if the file exists.
 */
package com.example.augmented_ease.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented_ease.activity.AugmentedEaseMainFragment;
import com.example.augmented_ease.activity.AugmentedEaseShowRoomLayout;
import com.example.augmented_ease.model.EaseModel;
import com.squareup.picasso.Picasso;

import hdb.android.CommonData;
import hdb.android.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;

public class AREaseRampShowRoomAdapter extends RecyclerView.Adapter<AREaseRampShowRoomAdapter.MyViewHolder> implements View.OnClickListener {

    private final LayoutInflater inflater;
    private OnItemClickListener listener;
    ArrayList<EaseModel> imageModelArrayList;
    Context ctx;
    String description;
    String title;
    /**
     * Assigned in DownloadModel.doInBackground when a download is queued.
     */
    DownloadManager downloadManager;
    /**
     * Parallel fallback arrays indexed together; each holds one entry, so any position reduced
     * modulo their length maps to index 0.
     */
    private final String[] imageContent = {
            "For wheelchair users to surmount the single-step threshold found within flat and/or at main entrance",
    };
    private final String[] imageTitle = {
            "Ramp (single-step)",
    };
    private final int[] imageList = {
            R.drawable.single_step_ramp
    };

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder; the cast requires that tag to
        // be an Integer.
        int position = (Integer) v.getTag();
        // check if already downloaded or not
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                , imageModelArrayList.get(position).getObjectFilename());
        // A model counts as downloaded when a regular file with its object filename exists in
        // public Downloads, the same path DownloadModel writes to.
        if(file.isFile()){
            viewModelInAR(file.getPath());
        } else {
            // download the file and then view in AR
            new DownloadModel().execute(position);
        }


    }

    //accessed by download model (asynctask)
    private void viewModelInAR(String filepath){
        Bundle bundle = new Bundle();
        // The label always uses imageTitle[0], whichever position was tapped.
        bundle.putString("navigation", "Ramp - " + imageTitle[0]);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
        bundle.putString("event_category", "Mobile@HDB");
        bundle.putString("event_action", "Tap");
        bundle.putString("event_label", "Augmented Reality for EASE"+" - "+"Improvements Menu" + " - " + "Ramp - "+ imageTitle[0]);
        bundle.putString("screen_name", "Augmented Reality for EASE - Improvements Menu");
        // Uses the static analytics instance of AugmentedEaseShowRoomLayout, which must already be
        // set.
        AugmentedEaseShowRoomLayout.mFirebaseAnalytics.logEvent("OnTap",bundle);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than an Activity.
        Intent intent = new Intent(ctx.getApplicationContext(), AugmentedRealityMainActivity.class);
        intent.putExtra("precinctName","EASE");
        intent.putExtra("layoutName", "ramp");
        intent.putExtra("filepath",filepath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // DownloadManager.enqueue returns before the transfer finishes, so a call straight after a
        // new download may find no file and start nothing.
        if(new File(filepath).isFile()) {
            ctx.startActivity(intent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(EaseModel item);
    }

    public AREaseRampShowRoomAdapter(Context ctx, ArrayList<EaseModel> imageModelArrayList, OnItemClickListener listener){
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.imageModelArrayList = imageModelArrayList;
        this.listener = listener;
    }

    @Override//which layout to be inflated for each item

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ar_ease_object_name, parent, false);
        return new MyViewHolder(view);
    }

    @Override//bind the view with particular position
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Stores the position for the adapter's onClick to read back from the view.
        holder.card_view.setTag(position);

        //default text and image as placeholder

        holder.objectName.setText(imageTitle[position % imageTitle.length]);
        // Modulo keeps the fallback arrays in range: with one entry, position 3 gives 3 % 1 = 0.
        holder.objectDescription.setText(imageContent[position % imageContent.length]);
        holder.objectSampleImage.setImageResource(imageList[position % imageList.length]);

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; the lookup needs a non-null model list.
                listener.onItemClick(imageModelArrayList.get(position));

            }
        });

        // The display size is read for scaling the bundled bitmap in the fallback branches.
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // With a model list, its title and description override the placeholders; without one, the
        // fixed arrays are indexed directly by position.
        if(imageModelArrayList != null){
            title = imageModelArrayList.get(position).getObjectTitle();
            description = imageModelArrayList.get(position).getObjectDescription();
        } else {

            title = imageTitle[position];
            description = imageContent[position];
        }
        // getRealSize includes system bars; the catch falls back to getSize where getRealSize is
        // absent.
        try {
            // this should works for API >= 17
            display.getRealSize(size);
        } catch (NoSuchMethodError e) {
            // for API 16 or earlier
            display.getSize(size);
        }
        int width = size.x;
        int height = size.y;
        try{
            // With a null model list this line throws, and the outer catch shows the bundled
            // drawable with the text chosen above.
            String url = ctx.getResources().getString(R.string.server_texture)+imageModelArrayList.get(position).getObjectImageUrl();
            if(url != null){
                // Picasso downloads off the main thread and closes the stream. The bundled
                // drawable stays shown until the download arrives, or if it fails.
                Picasso.get().load(url).placeholder(imageList[position % imageList.length]).into(holder.objectSampleImage);
                // Text is set right away; only the image arrives later from Picasso.
                holder.objectName.setText(title);
                holder.objectDescription.setText(description);
            } else {
                // Bundled drawable indexed without modulo, so this branch needs position within
                // imageList.
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, imageList[position])).getBitmap();
                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                // For a 1080x2340 screen and a 540x390 bitmap, scaleWidth = 1080/540 = 2.0 and
                // scaleHeight = (int)(2340/1.5)/390 = 1560/390 = 4.0.
                float scaleWidth = (float) width / (float) bmpWidth;
                float scaleHeight = (int) (height / 1.5) / (float) bmpHeight;
                try {
                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth, scaleHeight);

                    // "RECREATE" THE NEW BITMAP (result is not used)
                    Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
                    holder.objectName.setText(title);
                    holder.objectDescription.setText(description);
                    holder.objectSampleImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    // Repeats the scaling with a fresh bitmap if the first attempt throws.
                    Bitmap bitmap2 = ((BitmapDrawable) ContextCompat.getDrawable(ctx, imageList[position])).getBitmap();
                    int bmpWidth2 = bitmap2.getWidth();
                    int bmpHeight2 = bitmap2.getHeight();
                    float scaleWidth2 = (float) width / (float) bmpWidth2;
                    float scaleHeight2 = (int) (height / 1.5) / (float) bmpHeight2;
                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth2, scaleHeight2);

                    // "RECREATE" THE NEW BITMAP (result is not used)
                    Bitmap.createBitmap(bitmap2, 0, 0, bmpWidth2, bmpHeight2, matrix, true);
                    holder.objectName.setText(title);
                    holder.objectDescription.setText(description);
                    holder.objectSampleImage.setImageBitmap(bitmap2);
                }
            }
        } catch (Exception e) {
            // Catch-all fallback that uses modulo indexing, so any position shows the bundled ramp
            // drawable.
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, imageList[position % imageList.length])).getBitmap();
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            float scaleWidth = (float) width / (float) bmpWidth;
            float scaleHeight = (int) (height / 1.5) / (float) bmpHeight;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP (result is not used)
            Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            holder.objectName.setText(title);
            holder.objectDescription.setText(description);
            holder.objectSampleImage.setImageBitmap(bitmap);
        }
    }
    @Override

    public int getItemCount() {
        // Without a model list the count is imageTitle.length, which is 1.
        if(imageModelArrayList != null){
            return imageModelArrayList.size();
        } else {
            return imageTitle.length;

        }
    }

    /**
     * Looks up the card's views once at creation so binding reuses them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView objectName, objectDescription;
        ImageView objectSampleImage;
        CardView card_view;


        MyViewHolder(View itemView) {

            super(itemView);
            objectName = (TextView) itemView.findViewById(R.id.ease_object_name);
            objectDescription = (TextView) itemView.findViewById(R.id.ease_object_description);
            objectSampleImage = (ImageView) itemView.findViewById(R.id.ease_object_sample);
            card_view = (CardView)itemView.findViewById(R.id.card_view);


        }
    }
    //ASYNC TASK class here
    //to download the element
    private class DownloadModel extends AsyncTask<Integer,Void,String> {

        /**
         * Runs off the main thread, and its returned path reaches onPostExecute on the main
         * thread.
         */
        @Override
        protected String doInBackground(Integer... positions) {
            // set up download destination and request parameters
            downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            // Download address is baseUrl + folder name + filename, joined with no separator
            // added.
            Uri uri = Uri.parse(AugmentedEaseMainFragment.baseUrl + imageModelArrayList.get(positions[0]).getObjectFolderName()
                    + imageModelArrayList.get(positions[0]).getObjectFilename());
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows both Wi-Fi and mobile data for the download.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            // get download service and enqueue file
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Destination is the same Downloads filename that the adapter's onClick checks.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                    , imageModelArrayList.get(positions[0]).getObjectFilename());
            // Only queues the request, and the transfer continues in the system download service.
            downloadManager.enqueue(request);
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    , imageModelArrayList.get(positions[0]).getObjectFilename());
            // Returns the expected file path, which may not exist yet at this point.
            return file.getPath();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground and hands the path to viewModelInAR.
            super.onPostExecute(s);
            //view element in AR
            viewModelInAR(s);
        }
    }

}
