/*
 * Holds the constants passed as direction to FilterPagerHost.onPageScrolled.
 */
package com.zaltatro.shortvideoapp.module.filter.ui;

/**
 * Which way the filter pager is being swiped.
 */
public final class FilterPageDirection {
    /** Swiping left, towards the next filter. */
    public static final int NEXT = 1;
    /** Swiping right, back towards the filter before. */
    public static final int PREVIOUS = 2;

    /**
     * Only the constants are used, so no instance can be made.
     */
    private FilterPageDirection() {
    }
}
