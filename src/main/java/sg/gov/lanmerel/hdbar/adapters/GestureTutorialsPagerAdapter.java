/*
 * Supplies the pages of a swipeable gesture tutorial, each an inflated single_gesture layout
 * holding an image and a caption. The page count and each page's content both branch on the
 * activity's static precinctName. For "EASE", ignoring case, there are three pages, starting with
 * a hint to point the camera; otherwise there are two pages, with the rotate and drag hints. Pages
 * are added to the container when created and removed when destroyed, and the inflated view itself
 * serves as the page key.
 */
package sg.gov.lanmerel.hdbar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;
import sg.gov.lanmerel.hdbar.R;

public class GestureTutorialsPagerAdapter extends PagerAdapter{

    private Context mContext;

    public GestureTutorialsPagerAdapter(Context context){
        mContext = context;
    }
    @Override
    public int getCount() {
        // precinctName must be non-null here, and this test has to match the one in
        // instantiateItem so that every counted position gets content.
        if(AugmentedRealityMainActivity.precinctName.equalsIgnoreCase("EASE")){
            return 3;
        }
        else{
            return 2;
        }

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.single_gesture, container, false);
        // The adapter attaches each page itself, which is why inflate is given false and the view
        // is added to the container here.
        container.addView(layout);
        ImageView ivGesture = (ImageView)layout.findViewById(R.id.ivGesture);
        TextView tvGestureName = (TextView)layout.findViewById(R.id.tvGestureName);
        TextView tvGestureDescr = (TextView)layout.findViewById(R.id.tvGestureDescription);
        // The EASE branch puts its extra sample page first, so the rotate and drag pages sit at
        // positions 1 and 2 instead of 0 and 1.
        if(AugmentedRealityMainActivity.precinctName.equalsIgnoreCase("EASE")){
            if(position == 0){
                ivGesture.setImageDrawable(mContext.getDrawable(R.drawable.arforease_sample));
                tvGestureName.setText("Point your camera towards the wall for grab bars or the floor for ramps");
                tvGestureDescr.setText("Description for AR Object rotation here");
                // Every page hides the description view, so only the image and the name text show;
                // the description strings set just before are never seen.
                tvGestureDescr.setVisibility(View.GONE); //remove TextView for descr
            }else if(position == 1){
                ivGesture.setImageDrawable(mContext.getDrawable(R.drawable.rotate_gesture));
                tvGestureName.setText("Swipe with two fingers to rotate object");
                tvGestureDescr.setText("Description for AR Object rotation here");
                tvGestureDescr.setVisibility(View.GONE); //remove TextView for descr
            }else if(position == 2){
                ivGesture.setImageDrawable(mContext.getDrawable(R.drawable.drag_gesture));
                tvGestureName.setText("Drag to move objects around");
                tvGestureDescr.setText("Description for AR Object drag gesture here");
                tvGestureDescr.setVisibility(View.GONE); //remove TextView for descr
            }
        }
        else{
            // A position outside the listed cases keeps the layout's default image and text.
            if(position == 0){
                ivGesture.setImageDrawable(mContext.getDrawable(R.drawable.rotate_gesture));
                tvGestureName.setText("Swipe with two fingers to rotate object");
                tvGestureDescr.setText("Description for AR Object rotation here");
                tvGestureDescr.setVisibility(View.GONE); //remove TextView for descr
            }else if(position == 1){
                ivGesture.setImageDrawable(mContext.getDrawable(R.drawable.drag_gesture));
                tvGestureName.setText("Drag to move objects around");
                tvGestureDescr.setText("Description for AR Object drag gesture here");
                tvGestureDescr.setVisibility(View.GONE); //remove TextView for descr
            }
        }

        // Returning the view makes it the key object that destroyItem removes and that
        // isViewFromObject compares by identity.
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
