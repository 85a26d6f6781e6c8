// Stand-in for the Spotlight library's cut-out shape (not served by Maven Central).
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF center, Paint paint);
}
