/*
 * A text span that measures and draws its text in a typeface loaded from the app's assets, with
 * subpixel text positioning turned on. The constructor looks up the asset path in a 12-entry LRU
 * cache before loading. Because the cache is an instance field, each new span starts with an empty
 * cache and loads its asset once.
 */
package hdb.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class TypeFace extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private LruCache<String, Typeface> sTypefaceCache =
            new LruCache<String, Typeface>(12);

    private Typeface mTypeface;

    public TypeFace(Context context, String typefaceName) {
       mTypeface = sTypefaceCache.get(typefaceName);
           if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
                // Cache the loaded Typeface
                sTypefaceCache.put(typefaceName, mTypeface);
            }

    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measuring and drawing set the same typeface and flag, so the measured widths match the
        // glyphs that are drawn.
        p.setTypeface(mTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
