/*
 * Lays out a horizontal list like a picker wheel. After each layout pass and each horizontal
 * scroll, every attached child is scaled, and by default faded, by how far its centre is from the
 * list's centre. When scrolling comes to rest, the child with the largest scale, the one nearest
 * the centre, is reported to a registered listener with its adapter position. That child is also
 * given a "Package" letter content description. Setter changes take effect on the next layout or
 * scroll.
 */
package sg.gov.lanmerel.hdbar.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {

    /**
     * Fraction of full size removed from a child at or beyond the cut-off distance: with 0.66 the
     * smallest scale is 0.34.
     */
    private float scaleDownBy = 0.66f;
    /**
     * Cut-off as a fraction of half the list width; children farther than this are not shrunk any
     * further.
     */
    private float scaleDownDistance = 0.9f;
    private boolean changeAlpha = true;
    private onScrollStopListener onScrollStopListener;


    public PickerLayoutManager(Context context, int orientation, boolean isReverse) {
        super(context, orientation, isReverse);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleDownView();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            scaleDownView();
            return scrolled;
        }
        // In vertical orientation no horizontal scroll is consumed and no rescaling happens.
        return 0;
    }

    /**
     * Scale falls linearly from 1 at the centre to 1 - scaleDownBy at the cut-off. With width
     * 1000, mid is 500 and d1 is 450. A child centred at 725 is 225 away, so its scale is 1 - 0.66
     * * 225 / 450 = 0.67. A child 600 away is clamped to 450, giving 0.34.
     */
    private void scaleDownView() {
        float mid = getWidth() / 2.0f;
        float d0 = 0.0f;
        float d1 = scaleDownDistance * mid;
        float s0 = 1.0f;
        float s1 = scaleDownBy;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float d = Math.min(d1, Math.abs(mid - childMid));
            float scale = s0 - s1 * (d - d0) / (d1 - d0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (changeAlpha) {
                child.setAlpha(scale);
            }
        }
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && onScrollStopListener != null) {
            // Starting at 0 lets any child with a positive scale win; with no attached children
            // posOfView stays 0.
            float maxScale = 0;
            int posOfView = 0;
            for (int i = 0; i < getChildCount(); i++) {
                // The strict comparison keeps the first child on a tie. posOfView is the adapter
                // position of that child, not its index among the attached children.
                if (maxScale < getChildAt(i).getScaleY()) {
                    maxScale = getChildAt(i).getScaleY();
                    posOfView = getPosition(getChildAt(i));
                }
            }
            // Runs once each time the scroll state becomes idle, and only when a listener has been
            // set.
            onScrollStopListener.selectedView(findViewByPosition(posOfView), posOfView);
            //set content description of the selected view based on its position
            findViewByPosition(posOfView).setContentDescription("Package " + (char)(posOfView + 1 + 64));
        }
    }

    public float getScaleDownBy() {
        return scaleDownBy;
    }

    // Set the value by which the view should be scaled
    public void setScaleDownBy(float scaleDownBy) {
        this.scaleDownBy = scaleDownBy;
    }

    public float getScaleDownDistance() {
        return scaleDownDistance;
    }

    // Set the distance after which mid point no scaling will occur
    public void setScaleDownDistance(float scaleDownDistance) {
        this.scaleDownDistance = scaleDownDistance;
    }

    public boolean isChangeAlpha() {
        return changeAlpha;
    }

    public void setChangeAlpha(boolean changeAlpha) {
        this.changeAlpha = changeAlpha;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null turns
     * reporting off.
     */
    public void setOnScrollStopListener(PickerLayoutManager.onScrollStopListener onScrollStopListener) {
        this.onScrollStopListener = onScrollStopListener;
    }

    //returns the selected views and its position
    public interface onScrollStopListener{
        /**
         * Receives the most enlarged attached view and its adapter position.
         */
        void selectedView(View view, int position);
    }

}
