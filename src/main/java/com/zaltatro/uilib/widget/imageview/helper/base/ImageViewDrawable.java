package com.zaltatro.uilib.widget.imageview.helper.base;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zaltatro.uilib.widget.helper.ViewDecorator;

/**
 * 对于需要修改ImageView 内Drawable 的Plugin
 * 定义对于Drawable和Bitmap等必要转换
 */
public interface ImageViewDrawable extends ViewDecorator<ImageView> {

    /**
     * 提供需要代理的色彩
     */
    ColorFilter resolveColorFilter(ColorFilter colorFilter);

    /**
     * Bitmap >> Drawable
     */
    Drawable bitmapToDrawable(@Nullable Bitmap bitmap);

    /**
     * Uri >> Drawable
     */
    Drawable uriToDrawable(@Nullable Uri uri);

    /**
     * 获取error状态的drawable
     */
    Drawable setErrorDrawable(@Nullable Drawable drawable);

    /**
     * 获取加载占位图
     */
    @Nullable
    public Drawable loadPlaceholderDrawableRes(int drawableRes);

}
