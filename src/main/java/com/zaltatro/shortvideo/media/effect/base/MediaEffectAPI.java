/*
 * Static native entry with no state; nv12DownSample takes heights before widths.
 */
package com.zaltatro.shortvideo.media.effect.base;

/**
 * Java face of the native media effect library.
 */
public class MediaEffectAPI {
    public static native void nv12DownSample(byte[] src, byte[] dst, int srcHeight, int srcWidth, int dstHeight, int dstWidth);
}
