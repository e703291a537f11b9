/*
 * Tints a drawable with a colour resource through a PorterDuff colour filter, resolving the colour
 * against the application context that AppManager holds.
 */
package com.zaltatro.shortvideo.common.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * Drawable着色。
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * 以颜色资源着色，返回可单独修改的副本
     */
    public static Drawable tint(Drawable drawable, int colorRes, PorterDuff.Mode mode) {
        // The colour is resolved from the application context rather than a caller's, so the
        // method works without an Activity but does nothing before the application is available.
        Context context = AppManager.getApplication();
        if (drawable == null || context == null) {
            // With no drawable or no application context the input is returned unchanged, so
            // callers always get a usable value back.
            return drawable;
        }
        // mutate() keeps the filter from reaching other drawables that share the same constant
        // state, such as other users of the same resource.
        Drawable result = drawable.mutate();
        result.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), mode));
        return result;
    }
}
