/*
 * Plain public-field record; RGB holds the colour components as floats and sourceIndex picks the
 * source.
 */
package com.zaltatro.shortvideo.media.api.effect;

/**
 * The background colour (RGB, 0..1) behind the source with index sourceIndex.
 */
public class GifBackParamNode {
    public float[] RGB;
    public int sourceIndex;
}
