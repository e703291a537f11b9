/*
 * Builds custom tabs for a SmartTabLayout bound to a ViewPager and keeps each tab's OpusItemHolder
 * in a SparseArray keyed by position. bind installs a page-change listener and a tab provider
 * before calling setViewPager, because SmartTabLayout builds its tab views when it is given the
 * pager. Each tab is created with the selected state of the pager's current item, and
 * onPageSelected then marks only the chosen tab as selected.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.itemview.OpusItemHolder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SVMsgTabHelper {
    /**
     * Filled by the tab provider in bind; getHolders returns this same map.
     */
    private SparseArray<OpusItemHolder> itemHolders = new SparseArray<>();

    public void bind(final SmartTabLayout tabLayout, final ViewPager viewPager) {
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                SVMsgTabHelper.this.onPageSelected(position);
            }
        });

        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                if (itemHolders == null) {
                    itemHolders = new SparseArray<>();
                }
                OpusItemHolder holder = SVMsgTabHelper.this.createTabView(container, position, adapter, viewPager);
                // Keyed by position, so a tab rebuilt for the same position replaces the earlier
                // holder.
                itemHolders.put(position, holder);
                return holder.getItemView();
            }
        });
        tabLayout.setViewPager(viewPager);
    }


    public OpusItemHolder createTabView(ViewGroup container, int position, PagerAdapter adapter, ViewPager viewPager) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.r6,
                container, false);

        OpusItemHolder holder = new OpusItemHolder(root);
        holder.primaryText.setText(adapter.getPageTitle(position));
        int currentItem = viewPager.getCurrentItem();
        // Sets the initial highlight from the pager's current item when the tab is created; later
        // changes come through onPageSelected.
        holder.setSelectedState(position == currentItem);

        return holder;
    }

    public void onPageSelected(int selectedItem) {
        if (itemHolders != null) {
            int size = itemHolders.size();
            for (int i = 0; i < size; i++) {
                // valueAt(i) follows key order, so with keys 0 to n-1 the index i matches the tab
                // position being compared with selectedItem.
                itemHolders.valueAt(i).setSelectedState(i == selectedItem);
            }
        }
    }

    /**
     * Returns the live map, so callers see holders added later by the tab provider.
     */
    public SparseArray<OpusItemHolder> getHolders() {
        return itemHolders;
    }
}
