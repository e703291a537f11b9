/*
 * Wraps an image file path; nothing is decoded until getBitmap is called, and each call decodes
 * the file again.
 */
package com.zaltatro.fanxing.core.widget.crop;

import android.graphics.Bitmap;

import com.zaltatro.fanxing.core.common.utils.BitmapUtil;

/**
 * A picked or cropped image file.
 */
public class CropResult {
    /**
     * This one value limits both width and height, so a large image is requested within 1280 by
     * 1280.
     */
    private static final int MAX_SIDE = 1280;
    private final String path;

    public CropResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The decoded image, bounded to MAX_SIDE when bounded is set; null when it cannot be decoded.
     */
    public Bitmap getBitmap(boolean bounded) {
        return bounded ? BitmapUtil.decodeBitmap(path, MAX_SIDE, MAX_SIDE) : BitmapUtil.decodeBitmap(path, 0, 0);
    }
}
