// Stand-in for the Spotlight library's rounded-rectangle cut-out (not served by Maven Central).
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class RoundedRectangle implements Shape {
    private final float height, width, radius;

    public RoundedRectangle(float height, float width, float radius) {
        this.height = height;
        this.width = width;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, PointF c, Paint paint) {
        // Full size always; the library grows it with animation progress.
        canvas.drawRoundRect(c.x - width / 2, c.y - height / 2, c.x + width / 2, c.y + height / 2, radius, radius, paint);
    }
}
