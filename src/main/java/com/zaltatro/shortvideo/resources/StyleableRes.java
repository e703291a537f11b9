package com.zaltatro.shortvideo.resources;

import com.zaltatro.shortvideo.R;

/**
 * 公共库控件使用的样式属性组。
 */
public final class StyleableRes {

    public static final int[] LazyViewPager = R.styleable.LazyViewPager;

    private StyleableRes() {
    }
}
