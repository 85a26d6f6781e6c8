/*
 * Binds each showroom page of a RecyclerView. Each page gets a layout image sized to the screen
 * width and half the screen height minus 300 px, a title, a scrollable description, and a row of
 * round option thumbnails. Text comes from the ARLayoutModel list, falling back to built-in arrays
 * by position. Image URLs and the option texture list are built from static state on
 * ARShowroomLayoutActivityTest: the server base URL, the precinct title, the layout map and the
 * texture map. That state must be filled before any page is bound. Picasso fetches remote images,
 * while bundled drawables and asset PNGs cover empty paths.
 */
package com.example.augmented.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.ARShowroomLayoutActivityTest;
import com.example.augmented.model.ARLayoutModel;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.squareup.picasso.Picasso;

import hdb.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ARShowRoomAdapter extends RecyclerView.Adapter<ARShowRoomAdapter.MyViewHolder> implements View.OnTouchListener {

    private final LayoutInflater inflater;
    Context ctx;
    ArrayList<ARLayoutModel> imageModelArrayList;
    /**
     * Read at position modulo its length, so any position maps to one of these drawables; for
     * example, position 5 uses index 1.
     */
    private final int[] myImageList = new int[]{R.drawable.kimkeat_ease,R.drawable.kimkeat_a,R.drawable.kimkeat_b,R.drawable.kimkeat_c};
    /**
     * These text arrays are indexed by raw position, so the fallbacks cover only positions 0 to 3.
     */
    private final String[] imageContent = new String[]{"Showcasing bifodal door, ramps, pedestal, basin. See the toilet in your place.", "Showcasing bifodal door, ramps, pedestal, basin. See the toilet in your place.", "Showcasing bifodal door, ramps, pedestal, basin. See the toilet in your place.", "Showcasing bifodal door, ramps, pedestal, basin. See the toilet in your place."};
    private final String[] imageTitle = new String[]{"Toilet Layout 1","Toilet Layout 2","Toilet Layout 3","Toilet Layout 4" };

    /**
     * Binding and counting need ctx and the model list, and only the two-argument constructor sets
     * them.
     */
    public ARShowRoomAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public ARShowRoomAdapter(Context ctx, ArrayList<ARLayoutModel> imageModelArrayList) {

        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public ARShowRoomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ar_showroom_content, parent, false);
        return new ARShowRoomAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ARShowRoomAdapter.MyViewHolder holder, final int position) {

        // The real size includes system decorations; getSize is the fallback where getRealSize
        // does not exist.
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        int screenWidth = size.x;
        int screenHeight = size.y;

        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), myImageList[position % myImageList.length]);
        Bitmap adapterBitmap;
        boolean isImageUrl;

        try {
            String layoutImage = imageModelArrayList.get(position).getLayoutImage();
            // If layoutImage is null, concatenation still yields a string, but the check below
            // rejects it before it is used.
            String imageUrl = ARShowroomLayoutActivityTest.precinctServerBaseUrl + layoutImage;
            if (layoutImage != null && !layoutImage.isEmpty()) {
                // Only the URL format is checked here. A malformed URL throws, and the catch falls
                // back to the bundled drawable without calling Picasso.
                URL imageUri = new URL(imageUrl);
                // Picasso downloads off the main thread and closes the stream. The bundled
                // background stays behind the view image until the download arrives.
                Picasso.get().load(imageUrl).resize(screenWidth, (screenHeight / 2) - 300).into(holder.imageView);
                adapterBitmap = bitmap;
                isImageUrl = false;
            } else {
                // The cast requires the resource to be a bitmap drawable.
                adapterBitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, myImageList[position % myImageList.length])).getBitmap();
                isImageUrl = false;
            }
        } catch (Exception e) {
            adapterBitmap = ((BitmapDrawable) ContextCompat.getDrawable(ctx, myImageList[position % myImageList.length])).getBitmap();
            isImageUrl = false;
        }
        int width = adapterBitmap.getWidth();
        int height = adapterBitmap.getHeight();
        // The same height is used for the scaled bitmap and the image view. For example, 2400 px
        // gives 900 px, and a screen height of 600 px or less gives zero or below, which makes
        // createBitmap throw.
        int newHeight = (screenHeight / 2) - 300;

        Matrix matrix = new Matrix();
        // The axes scale separately. A 540×450 bitmap on a 1080-wide screen with a 900 px target
        // gets factors 2.0 and 2.0.
        matrix.postScale((float) screenWidth / width, (float) newHeight / height);

        Bitmap resizedImage = Bitmap.createBitmap(adapterBitmap, 0, 0, width, height, matrix, true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, newHeight);

        // The width fills the parent and the height is fixed to the computed page height, so every
        // page image has the same height.
        holder.imageView.setLayoutParams(params);

        if (isImageUrl) {
            holder.imageView.setImageBitmap(resizedImage);
        } else {
            // This background sits behind whatever Picasso later sets as the image content.
            holder.imageView.setBackgroundResource(R.drawable.image_toilet);
        }

        // A null description falls back to the built-in text for this position.
        if (imageModelArrayList.get(position).getLayoutDescription() != null) {
            holder.content.setText(imageModelArrayList.get(position).getLayoutDescription());
        } else {
            holder.content.setText(imageContent[position]);
        }

        if (imageModelArrayList.get(position).getLayoutName() != null) {
            holder.layoutTitle.setText(imageModelArrayList.get(position).getLayoutName());
        } else {
            holder.layoutTitle.setText(imageTitle[position]);
        }

        // Keep the parent from intercepting touches so the description can scroll
        holder.content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the TextView, so it can still scroll after
                // the parent stops intercepting.
                return false;
            }
        });

        // Without a movement method, text longer than the view would be clipped instead of
        // scrolling.
        holder.content.setMovementMethod(new ScrollingMovementMethod());

        // One option thumbnail is added per entry in the texture list keyed by this position's
        // layout name (the precinct's layouts, in page order).
        ArrayList<String> optionImages = ARShowroomLayoutActivityTest.optionTextureHashmap.get(ARShowroomLayoutActivityTest.layoutHashmap.get(ARShowroomLayoutActivityTest.precinctTitle).get(position));

        // Holders are recycled, so the old thumbnails are cleared first; otherwise each rebind
        // would append another set.
        holder.packageImageLayout.removeAllViews();
        // The texture list for this layout must exist; a null list throws here before any
        // thumbnail is added.
        for (int i = 0; i < optionImages.size(); i++) {

            InputStream ims = null;
            ImageView optionImage = new ImageView(ctx);

            // The asset fallback uses a 1-based index, so entry 0 maps to option1.png.
            String assetPath = "imageoption/option" + (i + 1) + ".png";
            try {
                // Sizes are in dp converted to pixels. At density 3.0, the thumbnail is 132×132 px
                // with a 75 px right margin.
                final float scale = ctx.getResources().getDisplayMetrics().density;
                int width1 = (int) (44 * scale);
                int height1 = (int) (44 * scale);
                int rightMargin = (int) (25 * scale);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width1, height1);
                layoutParams.setMargins(0,0,rightMargin,0);
                optionImage.setLayoutParams(layoutParams);
                String imageOption = ARShowroomLayoutActivityTest.optionTextureHashmap.get(ARShowroomLayoutActivityTest.layoutHashmap.get(ARShowroomLayoutActivityTest.precinctTitle)
                        .get(position)).get(i);
                String imageOptionUrl = ARShowroomLayoutActivityTest.precinctServerBaseUrl + imageOption;
                // A null or empty texture path loads the numbered asset instead of a remote image.
                if (imageOption != null && !imageOption.isEmpty()) {
                    Picasso.get().load(imageOptionUrl).into(optionImage);
                }
                else {
                    ims = ctx.getAssets().open(assetPath);
                    Drawable d = Drawable.createFromStream(ims, null);
                    optionImage.setImageDrawable(d);
                }

                // Outline clipping exists only from Lollipop. There, the circular background's
                // outline crops the image to a circle; on older versions the thumbnail stays
                // square.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    optionImage.setBackgroundResource(R.drawable.image_option_circle);
                    optionImage.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    optionImage.setClipToOutline(true);
                    optionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Any exception earlier in the iteration skips this call, so that entry simply has
                // no thumbnail and the loop moves on.
                holder.packageImageLayout.addView(optionImage);

            } catch (IOException ex) {
            } catch (Exception ex) {

            } finally {
                // The stream is opened only in the asset branch, and it is closed here whether or
                // not creating the drawable succeeded.
                if (ims != null)
                    try {
                        ims.close();
                    } catch (IOException e) {
                    }
            }
        }
    }


    /**
     * Stops the parent from intercepting the rest of this gesture, while returning false leaves
     * handling to the touched view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        v.getParent().requestDisallowInterceptTouchEvent(true);

        return false;
    }

    @Override
    public int getItemCount() {
        // The page count is the model list size, so the list must be non-null.
        return imageModelArrayList.size();
    }

    /**
     * The row's views are looked up once when it is inflated and reused on every rebind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView content;
        TextView layoutTitle;
        IndefinitePagerIndicator pagerIndicator;
        LinearLayout packageImageLayout;

        public MyViewHolder(View rowView) {
            super(rowView);
            imageView = (ImageView) rowView.findViewById(R.id.arShowroomImageView);
            content = (TextView) rowView.findViewById(R.id.arShowroomContentTest);
            layoutTitle = (TextView) rowView.findViewById(R.id.arShowroomTitleTest);
            pagerIndicator = rowView.findViewById(R.id.recyclerview_pager_indicator);
            packageImageLayout = rowView.findViewById(R.id.arPackageImageLayout);


        }
    }
}
