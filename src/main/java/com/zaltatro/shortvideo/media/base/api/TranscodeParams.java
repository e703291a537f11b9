/*
 * Plain settings record for one transcode. startTimeMS starts at -1 and durationS at 0 until a
 * caller sets them. For example, a 720x405 picture centred on a 720x1280 canvas sits at targetX 0
 * and targetY (1280 - 405) / 2 = 437.
 */
package com.zaltatro.shortvideo.media.base.api;

/**
 * Sizes and time range of a transcode: the source is scaled to targetWidth x targetHeight and
 * placed at (targetX, targetY) on a totalWidth x totalHeight canvas of backgroundColor.
 */
public class TranscodeParams {
    public int startTimeMS = -1;
    public double durationS = 0;
    public int targetWidth;
    public int targetHeight;
    public int targetX;
    public int targetY;
    public int totalWidth;
    public int totalHeight;
    /**
     * A colour name as ffmpeg accepts it, used to fill the canvas around the scaled picture.
     */
    public String backgroundColor = "black";
}
