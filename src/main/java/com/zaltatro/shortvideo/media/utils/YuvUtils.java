package com.zaltatro.shortvideo.media.utils;

/**
 * Colour conversion of the native yuv library.
 */
public class YuvUtils {
    public static native void rgbaToI420(byte[] rgba, byte[] i420, int width, int height);
}
