package com.zaltatro.fanxing.core.widget.smarttablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

/**
 * A scrollable row of tabs for a ViewPager2; a TabAdapter fills it and binds it to its pager.
 */
public class SmartTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private ViewPager2 viewPager;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager the tabs are bound to, or null before TabAdapter.setup.
     */
    public ViewPager2 getViewPager() {
        return viewPager;
    }

    void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    LinearLayout getTabStrip() {
        return tabStrip;
    }

    void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
