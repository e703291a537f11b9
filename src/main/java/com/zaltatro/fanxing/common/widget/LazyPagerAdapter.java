/*
 * Subclasses put a page object into lazyItems instead of building the page. addLazyItem must build
 * it and also remove the entry, because isLazyItem keeps reporting the page as lazy for as long as
 * a non-null entry sits at that position.
 */
package com.zaltatro.fanxing.common.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter for LazyViewPager: a lazy page is only noted at its position until a swipe comes far
 * enough toward it; LazyViewPager then asks for it with addLazyItem.
 */
public abstract class LazyPagerAdapter<T> extends PagerAdapter {

    /** Pages noted but not created yet, by position. */
    protected final SparseArray<T> lazyItems = new SparseArray<T>();

    public boolean isLazyItem(int position) {
        return lazyItems.get(position) != null;
    }

    /** Creates the noted page at position in the container and drops the note. */
    public abstract void addLazyItem(ViewGroup container, int position);
}
