/*
 * Holds one global static flag, false until some code sets it.
 */
package com.zaltatro.fanxing.shortvideo.utils;

/**
 * Short-video switches that the home tab bar reads.
 */
public class ShortVideoConfig {
    public static boolean enabled;
}
