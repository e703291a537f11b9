/*
 * Callbacks for one image load; failure reasons arrive as plain strings, not library types, and
 * the view may be null.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载过程回调。
 */
public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, String failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
