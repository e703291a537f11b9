/*
 * Plain public-field record with no behaviour; both values are read as set.
 */
package com.zaltatro.shortvideo.media.api.effect;

/**
 * How a picture source is shown: the effect mode and the strength of its gaussian blur.
 */
public class PictureParamNode {
    public int pictureEffectMode;
    public float gaussParam;
}
