/*
 * Shows a swipeable five-image tutorial with a page indicator, and records in the "Show Tutorial"
 * preferences that the tutorial has been shown whenever it opens. The Skip button and the back key
 * both finish the activity. The pager is kept in a static field that onDestroy clears only when it
 * still belongs to this instance. The adapter decodes each slide downsampled to about 500×500
 * pixels to keep memory use low.
 */
package com.example.mobile_concierge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.mobile_concierge.adapter.TutorialFragmentAdapter;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.swipefragmentslibrary.PageIndicator;
import com.example.util.TypeFaceUtil;

import hdb.android.R;

public class TutorialActivity extends AppCompatActivity{
    CustomPagerAdapter mCustomAdapter;
    TutorialFragmentAdapter mAddapter;
    /**
     * Static so other classes can reach the pager; it is cleared when this activity is
     * destroyed.
     */
    public static ViewPager mPager;
    PageIndicator mIndicator;
    SharedPreferences settingsPref;
    boolean continueBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

        settingsPref = getSharedPreferences("Show Tutorial", Context.MODE_PRIVATE);

        // continueBtn stays false when the intent has no extras or no "continue" key.
        if(getIntent().getExtras()!= null) {
            continueBtn = getIntent().getExtras().getBoolean("continue");
        }

        // Written before any pages are shown, so opening the tutorial once is enough to set
        // ShowTutorialConcierge to false.
        SharedPreferences.Editor editor = settingsPref.edit();
        editor.putBoolean("ShowTutorialConcierge", false);
        editor.commit();

        setContentView(R.layout.tutorial);


            mCustomAdapter = new CustomPagerAdapter(this);
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(mCustomAdapter);
            // The indicator is bound after the adapter is set, so it can read the page count from
            // the pager.
            mIndicator = (PageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);


            TextView skipBtn = (TextView) findViewById(R.id.skip);

            getApplicationContext().getPackageManager();

            String m = "This feature is not available on your device.";

            GenericDialogFragment genericDialog
                    = GenericDialogFragment
                    .newInstance(getResources().getString(R.string.app_name), m);

            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }

    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this activity's pager, so a newer
        // instance that has already replaced it keeps its pager.
        if (mPager != null && mPager == findViewById(R.id.pager)) {
            mPager = null;
        }
        super.onDestroy();
    }


    class CustomPagerAdapter extends PagerAdapter{
        Context mContext;
        LayoutInflater mLayoutInflater;
        /**
         * One page per drawable; getCount and instantiateItem both index into this array, so
         * adding an entry adds a page.
         */
        int[] mResources = {
                R.drawable.concierge_slide1,
                R.drawable.concierge_slide2,
                R.drawable.concierge_slide3,
                R.drawable.concierge_slide4,
                R.drawable.concierge_slide5
        };

        public CustomPagerAdapter(Context context){
            mContext = context;
            mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so the key and the
            // view can be matched by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), mResources[position], 500, 500));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of pager_item to be a LinearLayout.
            container.removeView((LinearLayout)object);
        }

        /**
         * The first decode fills only outWidth and outHeight without allocating pixels. The second
         * decode reads the pixels, scaled down by the computed inSampleSize.
         */
        public Bitmap decodeSampledBitmapFromResource(Resources res, int resourceId, int reqWidth, int reqHeight) {

            // First decode with inJustDecodeBounds = true to check dimension
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resourceId, options);

            //Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resourceId, options);
        }

        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // For example, a 1500×2000 image with a 500×500 request gives halves of 750 and 1000.
            // With 1 both halves are above 500, so the value becomes 2. With 2 the height half
            // gives 1000/2 = 500, which is not above 500, so 2 is returned and the image decodes
            // at about 750×1000. An image no larger than the request keeps 1.
            if (height > reqHeight || width > reqWidth){
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of two and keeps both
                // height and width larger than the requested height and width
                while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth){
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }
    }
}
