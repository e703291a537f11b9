package com.zaltatro.shortvideo.widget.slidingmenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * SlidingMenu 上层（页面内容）所在的容器，横向拖动的就是它。
 * 页面 0 为菜单完全露出，页面 1 为内容铺满。
 */
public class CustomViewAbove extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public CustomViewAbove(Context context) {
        super(context);
    }
}
