package com.zaltatro.fanxing.modul.mainframe.listener;

/**
 * A page shown as one tab of a pager, told when its tab gains or loses focus.
 */
public interface TabFocusListener {

    void onTabFocusChanged(boolean focused);

    /** The tab became the current one; needRefresh when its content should load again. */
    default void onTabActivated(boolean needRefresh) {
    }

    /** The tab was left and may let go of what it holds. */
    default void onTabReleased() {
    }
}
