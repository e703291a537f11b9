package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 视差页的适配器，按页序记下每页的ScrollTabHolder。
 */
public abstract class ParallaxFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArrayCompat<ScrollTabHolder> scrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

    public ParallaxFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof ScrollTabHolder) {
            scrollTabHolders.put(position, (ScrollTabHolder) item);
        }
        return item;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return scrollTabHolders;
    }
}
