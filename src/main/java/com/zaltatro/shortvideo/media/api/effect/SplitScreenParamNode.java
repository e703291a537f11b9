/*
 * Plain public-field record: integer part count and anchor point, and a float scale.
 */
package com.zaltatro.shortvideo.media.api.effect;

/**
 * A split screen: the picture repeated partCount times, anchored and scaled.
 */
public class SplitScreenParamNode {
    public int partCount;
    public int anchorPointX;
    public int anchorPointY;
    public float scale;
}
