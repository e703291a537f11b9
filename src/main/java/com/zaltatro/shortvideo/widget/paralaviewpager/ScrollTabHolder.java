package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.widget.ScrollView;

/**
 * 视差页中的一页：随公共头部的位置调整自身滚动，并报告自己的滚动。
 */
public interface ScrollTabHolder {

    /**
     * @param verticalOffset  头部仍可见的高度
     * @param headerHeight    头部总高度
     */
    void adjustHeaderScroll(int verticalOffset, int headerHeight);

    void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition);
}
