package com.zaltatro.fanxing.core.widget.smarttablayout;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.zaltatro.shortvideoapp.itemview.OpusItemHolder;

/**
 * Makes one tab view per title in a SmartTabLayout and keeps it in step with a ViewPager2: a tap on
 * a tab shows its page, and a page change marks its tab selected and calls onTabSelected.
 */
public abstract class TabAdapter {
    private final SparseArray<OpusItemHolder> tabHolders = new SparseArray<>();

    public abstract OpusItemHolder createTabView(ViewGroup container, int position, String title, ViewPager2 viewPager);

    public void setup(SmartTabLayout tabLayout, final ViewPager2 viewPager, String[] titles) {
        final SmartTabLayout layout = tabLayout;
        ViewGroup strip = layout.getTabStrip();
        strip.removeAllViews();
        tabHolders.clear();
        for (int i = 0; i < titles.length; i++) {
            OpusItemHolder holder = createTabView(strip, i, titles[i], viewPager);
            final int position = i;
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabHolders.put(i, holder);
            strip.addView(holder.getItemView());
        }
        layout.setViewPager(viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                layout.scrollToTab(position);
                onTabSelected(position);
            }
        });
        onTabSelected(viewPager.getCurrentItem());
    }

    /**
     * The tab holders by position.
     */
    public SparseArray<OpusItemHolder> getTabHolders() {
        return tabHolders;
    }

    /**
     * Marks the tab at position selected and the others not.
     */
    public void onTabSelected(int position) {
        for (int i = 0; i < tabHolders.size(); i++) {
            tabHolders.valueAt(i).setSelectedState(tabHolders.keyAt(i) == position);
        }
    }
}
