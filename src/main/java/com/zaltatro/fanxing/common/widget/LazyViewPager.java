/*
 * Extends CustomViewPager so that pages the adapter marks as lazy are added only once a swipe has
 * gone far enough toward them. The threshold is read from XML. While the pager scrolls,
 * onPageScrolled checks the incoming page. If it is lazy, the page is added between the adapter's
 * startUpdate and finishUpdate calls, and then normal scrolling goes on.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.fanxing.core.widget.CustomViewPager;
import com.zaltatro.shortvideo.resources.StyleableRes;

public class LazyViewPager extends CustomViewPager {
    /**
     * 设置可以设置加载 ，非必须，默认50%可以加载
     */
    private float initLazyItemOffset = 0.5F;
    private LazyPagerAdapter pageAdapter;

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.LazyViewPager);

        // Index 0 of the styleable, with 0.5 when the attribute is absent.
        setInitLazyItemOffset(typedArray.getFloat(0,
                0.5f));

        typedArray.recycle();
    }

    public void setInitLazyItemOffset(float initLazyItemOffset) {
        if (initLazyItemOffset > 0 && initLazyItemOffset <= 1) {
            this.initLazyItemOffset = initLazyItemOffset;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not a LazyPagerAdapter leaves pageAdapter null, which turns the lazy
        // loading off.
        pageAdapter =
                (adapter == null || !(adapter instanceof LazyPagerAdapter)) ? null :
                        (LazyPagerAdapter) adapter;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (pageAdapter != null) {
            // 向前滑动
            if (getCurrentItem() == position) {
                int target = position + 1;
                if (offset >= initLazyItemOffset && pageAdapter.isLazyItem(target)) {
                    pageAdapter.startUpdate(this);
                    pageAdapter.addLazyItem(this, target);
                    pageAdapter.finishUpdate(this);
                }
            }
            // 向后滑动
            else if ((getCurrentItem() > position) && 1 - offset >= initLazyItemOffset && pageAdapter.isLazyItem
                    (position)) {
                pageAdapter.startUpdate(this);
                pageAdapter.addLazyItem(this, position);
                pageAdapter.finishUpdate(this);
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
