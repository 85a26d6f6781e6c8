/*
 * A Drawable that paints one string centred in grey fake-bold text, sized from its own bounds.
 * `createIcon` puts such a drawable into the text layer of a LayerDrawable, reusing the one
 * already there when possible, so only the displayed text changes.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import hdb.android.R;

public class DrawerIcon extends Drawable {
    private String firstCharacter;
    private Paint mTextPaint;

    Context mContext;

    public DrawerIcon(final Context context) throws ClassCastException {
        mContext = context;
        mTextPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
        mTextPaint.setColor(Color.GRAY);
    }

    public void setText(String firstCharacter) {
        this.firstCharacter = firstCharacter;
        // Requests a redraw so the new text appears.
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        Rect bounds = getBounds();
        // Text size is the bounds height minus 20 px, with the baseline 10 px above the bottom,
        // e.g. bounds 100 px high give size 80.
        mTextPaint.setTextSize(bounds.height() - 20);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // `setText` must have been called before the first draw, because the text is never
        // initialised otherwise.
        canvas.drawText(firstCharacter, bounds.width() / 2, bounds.bottom - 10, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public static LayerDrawable createIcon(final Context context, final LayerDrawable icon, String firstCharacter) {
        // swaps the layer tagged R.id.text for a text drawable showing the given character
        Drawable text = icon.findDrawableByLayerId(R.id.text);
        // Reuses a DrawerIcon already in the layer, so repeated calls only change its text.
        DrawerIcon textDrawable = (text != null && text instanceof DrawerIcon) ? (DrawerIcon) text : new DrawerIcon(context);
        textDrawable.setText(firstCharacter);
        // Mutating first keeps the layer swap from affecting other drawables that share this
        // icon's constant state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.text, textDrawable);
        return icon;
    }
}
