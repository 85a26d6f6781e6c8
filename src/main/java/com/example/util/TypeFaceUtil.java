package com.example.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/** Replaces one of the platform's default typefaces (such as SERIF) with a font from the assets. */
public class TypeFaceUtil {
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field field = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            LogUtils.error("TypeFaceUtil", "Can not set custom font " + customFontFileNameInAssets, e);
        }
    }
}
