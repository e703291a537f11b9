/*
 * Pairs an easing type with a signed scale factor for one phase.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * One phase of a lyric row's motion: the easing curve (OpenGlUtils.GetCurve type, -1 to hold)
 * and its direction and size.
 */
public class CurveType {
    public int curveType;
    public float coefficient;
}
