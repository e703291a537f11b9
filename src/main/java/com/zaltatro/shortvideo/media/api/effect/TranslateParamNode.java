/*
 * Plain public-field record holding a float time range and an int filter type.
 */
package com.zaltatro.shortvideo.media.api.effect;

/**
 * A moving (translate) filter of type filterType over a time range.
 */
public class TranslateParamNode {
    public float startTime;
    public float endTime;
    public int filterType;
}
