package com.zaltatro.fanxing.core.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * 提供足够接口实现常用的指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
