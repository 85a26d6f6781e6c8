// Stand-in for the Mapbox Maps SDK (its renderer is native): a LinearLayout drawn as a speech bubble, a
// white rounded box with an arrow under it at the arrow position (its bottom padding leaves room for it).
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BubbleLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrowHeight;
    private float arrowPosition;

    public BubbleLayout(Context context) { this(context, null); }

    public BubbleLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        arrowHeight = 8 * density;
        arrowPosition = 12 * density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowHeight);
    }

    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - arrowHeight;
        float radius = arrowHeight;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), bottom), radius, radius, paint);
        Path arrow = new Path();
        arrow.moveTo(arrowPosition - arrowHeight, bottom);
        arrow.lineTo(arrowPosition, getHeight());
        arrow.lineTo(arrowPosition + arrowHeight, bottom);
        arrow.close();
        canvas.drawPath(arrow, paint);
        super.onDraw(canvas);
    }
}
