// Stand-in for the IndefinitePagerIndicator view (not served by Maven Central): a row of dots under a
// RecyclerView, one per item, the current item's dot filled; at most 5 dots, the window following the item.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndefinitePagerIndicator extends View {
    private static final int MAX_DOTS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int current;

    public IndefinitePagerIndicator(Context context) { this(context, null); }

    /**
     * No styling attribute such as dot colour or radius is read from attrs here, unlike the
     * library's view, which takes them from the layout; colours and sizes are fixed in onDraw.
     */
    public IndefinitePagerIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public void attachToRecyclerView(RecyclerView rv) {
        recyclerView = rv;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView r, int dx, int dy) { update(); }
        });
        update();
    }

    private void update() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int p = llm.findFirstCompletelyVisibleItemPosition();
            if (p == RecyclerView.NO_POSITION) p = llm.findFirstVisibleItemPosition();
            if (p != RecyclerView.NO_POSITION) current = p;
        }
        invalidate();
    }

    /** The item whose dot is filled. */

    private int count() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    /** One row of dots: 16dp high, room for MAX_DOTS dots across. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(h * MAX_DOTS, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        int shown = Math.min(n, MAX_DOTS), first = Math.max(0, Math.min(current - shown / 2, n - shown));
        float r = getHeight() / 4f, gap = r * 4, x0 = getWidth() / 2f - gap * (shown - 1) / 2;
        for (int i = 0; i < shown; i++) {
            paint.setColor(first + i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x0 + i * gap, getHeight() / 2f, r, paint);
        }
    }
}
