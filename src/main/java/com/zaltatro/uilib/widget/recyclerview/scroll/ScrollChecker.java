/*
 * Declares a single test of whether a scroll by dx and dy may proceed.
 */
package com.zaltatro.uilib.widget.recyclerview.scroll;

public interface ScrollChecker {
    boolean canScroll(int dx, int dy);
}
