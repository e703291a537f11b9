/*
 * A plain data holder with no methods. Every field starts at zero or null until the code that
 * fills it sets it.
 */
package com.zaltatro.shortvideo.media.process;

/**
 * The video stream of a file as the native extractor reads it: size, turn, length and H.264
 * headers (sps, pps).
 */
public class FormatInfo {
    public int width;
    public int height;
    public int rotateAngle;
    public long vidoeDuration;
    public byte[] sps;
    public byte[] pps;
}
