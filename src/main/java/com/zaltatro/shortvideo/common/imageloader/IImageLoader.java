/*
 * Image loading contract: set up once with init, then display URLs into ImageViews or fetch bare
 * bitmaps, with progress reported through ImageLoadListener; it also exposes the memory cache and
 * can pause and resume loading.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.app.Application;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * 通用图片加载接口；defaultRes 为加载中、空地址和失败时显示的图片。
 */
public interface IImageLoader {

    /**
     * Must run before any load; UilImageLoader also sets itself up on first use.
     */
    void init(Application application);

    void displayImage(String url, ImageView imageView, int defaultRes);

    void displayImage(String url, ImageView imageView, int defaultRes, ImageLoadListener listener);

    /** 按给定宽高解码 */
    void displayImage(String url, ImageView imageView, int width, int height, int defaultRes, ImageLoadListener listener);

    void loadImage(String url, ImageView imageView, int defaultRes);

    void loadImage(String url, ImageView imageView, int defaultRes, ImageLoadListener listener);

    /**
     * width and height set the decode size; in UilImageLoader, values that are not positive fall
     * back to the view's own size.
     */
    void loadResizedImage(String url, ImageView imageView, int width, int height, int defaultRes, ImageLoadListener listener);

    /** 只加载位图，不显示 */
    void loadImage(String url, ImageLoadListener listener);

    MemoryCache getMemoryCache();

    void clearMemoryCache();

    void clearCache();

    void pause();

    void resume();
}
