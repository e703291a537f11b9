/*
 * Gives ImageViewDrawable a do-nothing base: every hook returns null and onAttach does nothing, so
 * a subclass overrides only the hooks it needs. A null from any hook here means that hook produced
 * no drawable or filter.
 */
package com.zaltatro.uilib.widget.imageview.helper.base;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * ImageViewDrawable 的默认实现
 * 所有转换均不处理,返回空
 */
public class DefaultImageViewDrawable extends BaseDecorator<ImageView> implements ImageViewDrawable {
    @Override
    public ColorFilter resolveColorFilter(ColorFilter colorFilter) {
        // A null here means no filter is supplied; PressTintPlugin overrides this to pick a
        // PorterDuff filter by view state.
        return null;
    }

    @Override
    public Drawable bitmapToDrawable(@Nullable Bitmap bitmap) {
        return null;
    }

    @Override
    public Drawable applyDrawable(@Nullable Drawable dr) {
        return null;
    }

    @Override
    public Drawable uriToDrawable(@Nullable Uri uri) {
        return null;
    }

    /**
     * Left empty so subclasses that only react to drawable conversions need not handle attach.
     */
    @Override
    public void onAttach() {
    }

    @Override
    public Drawable resolveDrawable(final int resId) {
        return null;
    }

    @Override
    public Drawable resolveFirstDrawable(@DrawableRes final int resId) {
        return null;
    }

    @Override
    public Drawable setErrorDrawable(@Nullable Drawable drawable) {
        return null;
    }

    @Override
    public Drawable loadPlaceholderDrawableRes(int drawableRes) {
        return null;
    }
}
