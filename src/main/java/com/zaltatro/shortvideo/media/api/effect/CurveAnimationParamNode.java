package com.zaltatro.shortvideo.media.api.effect;

/**
 * A curve animation effect, handed to the native effect engine as it is.
 */
public class CurveAnimationParamNode {
}
