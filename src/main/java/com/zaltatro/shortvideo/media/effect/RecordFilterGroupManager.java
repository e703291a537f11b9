/*
 * Wraps one native handle made by init from a width and height. processData and the two setters
 * pass that handle with their arguments, and destroy frees it and zeroes it, so init must come
 * first.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;

/**
 * The camera-preview filter chain (beauty, lookup filters) of the native media effect library,
 * run on the GL thread.
 */
public class RecordFilterGroupManager {
    private long mNativeHandle;

    public void init(int width, int height) {
        mNativeHandle = nativeInit(width, height);
    }

    public void processData(MediaData mediaData) {
        nativeProcessData(mNativeHandle, mediaData);
    }

    /**
     * Blur and white strengths and a lookup image path go over together in one call.
     */
    public void setBeautyFaceParam(float blur, float white, String lookupImagePath) {
        nativeSetBeautyFaceParam(mNativeHandle, blur, white, lookupImagePath);
    }

    public void filterSwitch(String imagePath1, float value1, String imagePath2, float value2, float alpha) {
        // Two lookup images, each with a value, plus alpha, all passed through unchanged.
        nativeFilterSwitch(mNativeHandle, imagePath1, value1, imagePath2, value2, alpha);
    }

    public void destroy() {
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0;
    }

    private native long nativeInit(int width, int height);

    private native void nativeProcessData(long handle, MediaData mediaData);

    private native void nativeSetBeautyFaceParam(long handle, float blur, float white, String lookupImagePath);

    private native void nativeFilterSwitch(long handle, String imagePath1, float value1, String imagePath2, float value2, float alpha);

    private native void nativeDestroy(long handle);
}
