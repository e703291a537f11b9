/*
 * Supplies a ViewPager with blank full-size pages, one per entry the FilterController reports, so
 * the pager can be swiped through filters without any page content. Each page is the first cached
 * item from CachedPagerAdapter when one exists, otherwise a new empty View. Pages are added to the
 * container when instantiated and removed when destroyed.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

public class BeautyPagerAdapter extends CachedPagerAdapter<View> {

    private FilterController controller;

    public BeautyPagerAdapter(FilterController controller, Context context) {
        super(context);
        this.controller = controller;
    }

    @Override
    public int getCount() {
        return controller.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // If the base list holds a view, it is reused. Otherwise a plain View is built with
        // MATCH_PARENT RelativeLayout params so it fills the page.
        View itemView = getFirstItem();
        if (itemView == null) {
            itemView = new View(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(lp);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
