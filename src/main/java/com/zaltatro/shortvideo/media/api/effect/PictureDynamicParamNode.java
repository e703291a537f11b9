package com.zaltatro.shortvideo.media.api.effect;

/**
 * A moving-picture effect, handed to the native effect engine as it is.
 */
public class PictureDynamicParamNode {
}
