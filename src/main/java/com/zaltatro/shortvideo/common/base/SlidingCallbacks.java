/*
 * Lets a page ask its sliding container about swipe state and report changes.
 */
package com.zaltatro.shortvideo.common.base;

/**
 * 页面所在的滑动容器查询与通知的回调。
 */
public interface SlidingCallbacks {

    boolean isSwipeEnabled();

    boolean isSlidingEnabled();

    void onSlidingStateChanged();
}
