package com.zaltatro.shortvideo.media.effect;

/**
 * The parameters of a BaseFilter.
 */
public class BaseParam {
}
