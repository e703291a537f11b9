/*
 * Four-way choice of where the current lyric line is placed vertically.
 */
package com.zaltatro.framework.lyric3.util;

/**
 * Where the line being sung sits in the view: first row, second row, the middle, or at the
 * custom offset.
 */
public enum StartOffsetMode {
    FIRST,
    SECOND,
    MIDDLE,
    CUSTOM
}
