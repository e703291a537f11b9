/*
 * Base loader that funnels every display and load overload into the six-argument displayImage or
 * the bare loadImage, so a subclass implements only those plus the cache and lifecycle calls.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.widget.ImageView;

/**
 * 图片加载器基类，同一操作的几种调用形式在此归到一处。
 */
public abstract class ImageLoader implements IImageLoader {

    @Override
    public void displayImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, defaultRes, null);
    }

    @Override
    public void displayImage(String url, ImageView imageView, int defaultRes, ImageLoadListener listener) {
        // Width and height 0 mean no override, so the view's own size decides the decode size.
        displayImage(url, imageView, 0, 0, defaultRes, listener);
    }

    public void displayImageWithCallback(String url, ImageView imageView, int defaultRes, ImageLoadCallback callback) {
        displayImage(url, imageView, defaultRes, callback);
    }

    /**
     * Despite the name, this displays into the view exactly like displayImage.
     */
    @Override
    public void loadImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, defaultRes, null);
    }

    @Override
    public void loadImage(String url, ImageView imageView, int defaultRes, ImageLoadListener listener) {
        displayImage(url, imageView, defaultRes, listener);
    }

    @Override
    public void loadResizedImage(String url, ImageView imageView, int width, int height, int defaultRes, ImageLoadListener listener) {
        displayImage(url, imageView, width, height, defaultRes, listener);
    }

    /**
     * Bitmap-only fetch; no view is touched.
     */
    public void load(String url, ImageLoadListener listener) {
        loadImage(url, listener);
    }
}
