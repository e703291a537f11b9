/*
 * Adapter with empty ImageLoadListener methods, so a subclass overrides only the callbacks it
 * needs; ImageLoader.displayImageWithCallback accepts it.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 只需关心部分回调时使用的空实现。
 */
public abstract class ImageLoadCallback implements ImageLoadListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, String failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
