/*
 * Plain public-field record with no behaviour; times are longs in milliseconds and the picture is
 * named by a path string.
 */
package com.zaltatro.shortvideo.media.api.effect;

/**
 * One picture of a sticker animation shown from startTime to endTime (ms).
 */
public class AnimationParamNode {
    public long startTime;
    public long endTime;
    public String path;
}
