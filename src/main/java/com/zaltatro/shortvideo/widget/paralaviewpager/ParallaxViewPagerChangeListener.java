/*
 * Keeps each page's scrolling content in step with a shared header while the user swipes between
 * pages. On each scroll and each page selection it works out the header's visible height, which is
 * its height plus its translationY. It passes that value and the full height to a page's
 * ScrollTabHolder. Holders are looked up in the adapter's sparse array by index, so they must be
 * stored in page order.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class ParallaxViewPagerChangeListener implements ViewPager.OnPageChangeListener {

    public static final String TAG = ParallaxViewPagerChangeListener.class.getSimpleName();

    protected ParallaxFragmentPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected View headerView;
    protected int tabCount;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int current = viewPager.getCurrentItem();
        // Zero pixels means no drag offset, so nothing is adjusted.
        if (positionOffsetPixels > 0) {
            SparseArrayCompat<ScrollTabHolder> fragmentContent = pagerAdapter.getScrollTabHolders();
            ScrollTabHolder holder;
            // While dragging, position is the page on the left. If it is before the current item,
            // that page is the one coming into view; otherwise the page after position is. For
            // example, with current 2, position 1 adjusts index 1 and position 2 adjusts index 3.
            if (position < current) {
                holder = fragmentContent.valueAt(position);
            } else {
                holder = fragmentContent.valueAt(position + 1);
            }
            holder.adjustHeaderScroll(((int) (headerView.getHeight() + headerView.getTranslationY())),
                    headerView.getHeight());
        }
    }

    @Override
    public void onPageSelected(int position) {
        SparseArrayCompat<ScrollTabHolder> fragmentContent = pagerAdapter.getScrollTabHolders();
        // Adjusts only once every tab has a holder, so valueAt(position) matches the selected
        // page.
        if (fragmentContent != null && fragmentContent.size() == tabCount) {
            ScrollTabHolder currentHolder = fragmentContent.valueAt(position);
            currentHolder.adjustHeaderScroll(((int) (headerView.getHeight() + headerView.getTranslationY())),
                    headerView.getHeight());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
