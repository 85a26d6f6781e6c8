/*
 * Fills a RecyclerView with cards for grab bar models and opens a chosen model in the AR activity.
 * Each bind sets the title, text and picture from the model list. It falls back to three bundled
 * arrays that are read in step by index, and Picasso loads the remote picture over a bundled
 * placeholder. A card tap goes to the OnItemClickListener. The adapter's own onClick looks for the
 * model file in public Downloads and opens AR when it is there, or else queues a DownloadManager
 * request through DownloadModel. selectedPosition, written by onClick, tells viewModelInAR which
 * layout and analytics label to send.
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

import androidx.annotation.NonNull;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;

public class AREaseShowRoomAdapter extends RecyclerView.Adapter<AREaseShowRoomAdapter.MyViewHolder> implements View.OnClickListener {

    Context ctx;
    /**
     * May be null; getItemCount and onBindViewHolder then fall back to the three bundled arrays.
     */
    ArrayList<EaseModel> imageModelArrayList;
    /**
     * imageContent, imageTitle and imageList are parallel: index i of each describes the same
     * card.
     */
    private final String[] imageContent = {
            "Provide support to senior with mobility challenge (e.g. crossing the step at toilet's entrance)",
            "Provide support to senior with mobility challenge (e.g. when getting up from the pedestal pan)",
            "Provide support to senior with mobility challenge (e.g. when getting up from the pedestal pan)"
    };
    private final String[] imageTitle = {
            "Linear grab bar test",
            "U-profiled grab bar test",
            "U-profiled grab bar test"
    };

    /**
     * Scratch values rewritten on every bind, so they only hold the texts of the card bound last.
     */
    String title, description;

    private final int[] imageList = {
            R.drawable.white_grab_bar,
            R.drawable.white_u_shaped_grab_bar,
            R.drawable.white_u_shaped_grab_bar
    };
    private final LayoutInflater inflater;

    private OnItemClickListener listener;
    /**
     * Set by onClick and read later by viewModelInAR, including from DownloadModel.onPostExecute
     * after the background step.
     */
    int selectedPosition;
    DownloadManager downloadManager;

    /**
     * Receives the model item behind a tapped card; onBindViewHolder wires it to each card_view.
     */
    public interface OnItemClickListener {
        void onItemClick(EaseModel item);
    }

    /**
     * The listener is not null-checked here, so a card tap calls it as given.
     */
    public AREaseShowRoomAdapter(Context ctx, ArrayList<EaseModel> imageModelArrayList, OnItemClickListener listener) {
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.imageModelArrayList = imageModelArrayList;
        this.listener = listener;

    }

    @Override
    public void onClick(View view) {
        // Expects the view's tag to be the Integer position that onBindViewHolder stores on
        // card_view.
        selectedPosition = (int) view.getTag();

        DownloadModel downloadModel = new DownloadModel();

        File file = downloadsFile(imageModelArrayList.get(selectedPosition).getObjectFilename());
        if (file == null) {
            return;
        }
        // An existing file opens AR at once; otherwise only positions 0 and 1 start a download,
        // and any other position with no file does nothing.
        if (file.isFile()) {
            viewModelInAR(file.getPath());
        } else {
            if (selectedPosition == 0) {
                downloadModel.execute(selectedPosition);
            } else if (selectedPosition == 1) {
                downloadModel.execute(selectedPosition);
            }
        }
    }

    /**
     * Returns the file only when its canonical path stays inside public Downloads. For example, a
     * filename of "../x" resolves to the parent folder and gives null. The appended separator
     * keeps a sibling folder such as "Downloads2" from passing the prefix test. An IOException
     * while resolving also gives null.
     */
    private File downloadsFile(String filename) {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(base, filename);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Position 0 sends the linear bar layout and position 1 the U bar layout. Any other position
     * sends no layoutName and an empty analytics action.
     */
    private void viewModelInAR(String filepath) {
        Intent intent = new Intent(ctx.getApplicationContext(), AugmentedRealityMainActivity.class);
        String firebaseAction = "";
        intent.putExtra("precinctName", "EASE");
        if (selectedPosition == 0) {
            intent.putExtra("layoutName", "white_grab_bar");
            firebaseAction = "Grab Bar - Linear grab bar";
        } else if (selectedPosition == 1) {
            intent.putExtra("layoutName", "white_u_bar");
            firebaseAction = "Grab Bar - U-profiled grab bar";
        }
        intent.putExtra("filepath", filepath);
        Bundle bundle = new Bundle();


        bundle.putString("navigation", firebaseAction);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
        bundle.putString("event_category", "Mobile@HDB");
        bundle.putString("event_action", "Tap");
        bundle.putString("event_label", "Augmented Reality for EASE - Improvements Menu" + " - " + firebaseAction);
        bundle.putString("screen_name", "Augmented Reality for EASE - Improvements Menu");
        // Logs the tap through the static analytics instance on AugmentedEaseShowRoomLayout, so
        // that field must be set before any card is opened.
        AugmentedEaseShowRoomLayout.mFirebaseAnalytics.logEvent("OnTap", bundle);

        // ctx may not be an Activity, and starting an activity from a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);

    }

    @NonNull
    @Override
    public AREaseShowRoomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ar_ease_object_name, parent, false);
        return new AREaseShowRoomAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AREaseShowRoomAdapter.MyViewHolder holder, final int position) {
        // The tag lets onClick recover which row a view belongs to.
        holder.card_view.setTag(position);
        // The arrays hold three entries, so a longer model list wraps around them.
        holder.objectName.setText(imageTitle[position % imageTitle.length]);
        holder.objectDescription.setText(imageContent[position % imageContent.length]);
        holder.objectSampleImage.setImageResource(imageList[position % imageList.length]);

        // The listener captures the bound position, so the item handed out is the one at bind
        // time.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(imageModelArrayList.get(position));
            }
        });

        //get screen height and width
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();

        // When the list is null, getItemCount returns 3, so position stays within the arrays
        // without the modulo.
        if (imageModelArrayList != null) {
            title = imageModelArrayList.get(position).getObjectTitle();
            description = imageModelArrayList.get(position).getObjectDescription();
        } else {
            title = imageTitle[position];
            description = imageContent[position];
        }

        try {
            // getRealSize includes system bars; on a platform without it, the NoSuchMethodError
            // falls back to getSize, which excludes them.
            display.getRealSize(realSize);
        } catch (NoSuchMethodError err) {
            display.getSize(realSize);
        }

        int width = realSize.x;
        double scaledHeight = realSize.y;
        // Height is two thirds of the screen, e.g. 1920 px gives 1280. Width and height only feed
        // the scale matrices below.
        scaledHeight = scaledHeight / 1.5;
        int height = (int) scaledHeight;

        try {
            // A null model list throws here and lands in the catch, which shows the bundled
            // drawable with the array texts chosen above.
            String url = ctx.getResources().getString(R.string.server_texture) + imageModelArrayList.get(position).getObjectImageUrl();

            if (url != null) {
                // Picasso downloads off the main thread and closes the stream. The bundled
                // drawable stays shown until the download arrives, or if it fails.
                Picasso.get().load(url).placeholder(imageList[position % imageList.length]).into(holder.objectSampleImage);

                // The model's texts replace the bundled array texts set at the top of the method.
                holder.objectName.setText(title);
                holder.objectDescription.setText(description);
            } else {
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, imageList[position])).getBitmap();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                float scaleWidth = ((float) width) / w;
                float scaleHeight = ((float) height) / h;
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.postScale(scaleWidth, scaleHeight);

                // the scaled copy is not used; the original bitmap is shown
                Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                holder.objectName.setText(title);
                holder.objectDescription.setText(description);
                holder.objectSampleImage.setImageBitmap(bitmap);
            }

        } catch (Exception ex) {
            // A failure before the remote load starts, such as a missing model, lands here and
            // shows the bundled drawable.
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, imageList[position % imageList.length])).getBitmap();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // The scale factors map the drawable onto the width and two-thirds height worked out
            // above, e.g. a 600 px wide image on a 1080 px screen gives 1.8.
            float scaleWidth = ((float) width) / w;
            float scaleHeight = ((float) height) / h;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // the scaled copy is not used; the original bitmap is shown
            Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            holder.objectName.setText(title);
            holder.objectDescription.setText(description);
            holder.objectSampleImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        // Without a model list the card count is the three bundled entries; with one it is the
        // list size, and an empty list shows no cards.
        int count = imageTitle.length;
        if (null != imageModelArrayList) {
            count = imageModelArrayList.size();
        }
        return count;
    }

    /**
     * Looks up the card's views once, so binds don't repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView objectName, objectDescription;
        ImageView objectSampleImage;
        CardView card_view;

        MyViewHolder(View itemView) {
            super(itemView);
            objectName = itemView.findViewById(R.id.ease_object_name);
            objectDescription = itemView.findViewById(R.id.ease_object_description);
            objectSampleImage = itemView.findViewById(R.id.ease_object_sample);
            card_view = itemView.findViewById(R.id.card_view);

        }
    }

    /**
     * Queues a model download off the main thread. It returns the target path, or null when the
     * filename resolves outside Downloads. onPostExecute opens AR only for a path whose file
     * exists.
     */
    private class DownloadModel extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... positions) {
            // The field gets the service here, while the request below is enqueued through the
            // local variable of the same name.
            downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

            // The target is checked before anything is queued, so a filename that escapes
            // Downloads never reaches DownloadManager.
            File target = downloadsFile(imageModelArrayList.get(positions[0]).getObjectFilename());
            if (target == null) {
                return null;
            }

            // The source URL is baseUrl followed by the model's folder name and filename, joined
            // with no separator added.
            Uri Download_Uri = Uri.parse(AugmentedEaseMainFragment.baseUrl + imageModelArrayList.get(positions[0]).getObjectFolderName() + imageModelArrayList.get(positions[0]).getObjectFilename());
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            //Show the download notification while running and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            //Save the file in the public Downloads directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, imageModelArrayList.get(positions[0]).getObjectFilename());

            downloadManager.enqueue(request);
            return target.getPath();
        }

        @Override
        protected void onPostExecute(String filepath) {
            // Runs on the main thread; viewModelInAR picks the layout from the selectedPosition
            // field, not from the position passed to execute.
            super.onPostExecute(filepath);
            // enqueue returns at once, so the file may not be there yet.
            if (filepath != null && new File(filepath).isFile()) {
                viewModelInAR(filepath);
            }
        }
    }
}
