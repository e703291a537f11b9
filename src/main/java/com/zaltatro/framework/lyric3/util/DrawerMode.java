/*
 * Three-way choice the lyric cell checks when a line is wider than the view.
 */
package com.zaltatro.framework.lyric3.util;

/**
 * How a lyric cell draws a line too wide for the view: wrapped (NORMAL), sliding (MARQUEE) or by
 * the view's CellDrawer (CUSTOM).
 */
public enum DrawerMode {
    NORMAL,
    MARQUEE,
    CUSTOM
}
