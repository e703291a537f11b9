/*
 * Thin static wrappers over ContextCompat, so callers get a colour or drawable the same way on
 * every API level.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables of the app's resources, read through the context's theme.
 */
public class ResourceUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        // ContextCompat.getDrawable may return null, so callers should not assume a drawable comes
        // back.
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
