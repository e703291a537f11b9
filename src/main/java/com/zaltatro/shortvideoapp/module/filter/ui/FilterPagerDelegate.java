package com.zaltatro.shortvideoapp.module.filter.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityContract;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * The filter pager over the video: one empty page per filter, laid behind the page's controls, so
 * a sideways swipe blends into the next filter and settles on it.
 */
public class FilterPagerDelegate extends BasePresenter implements FilterContract.FilterPageListener, ViewPager.OnPageChangeListener {

    /** The direction reported while swiping left, towards the next filter. */
    public static final int STATE_LEFT = FilterPageDirection.NEXT;

    private final FilterContract.FilterPagerHost host;
    private RecordActivityContract.RecordActivityPresenter editHost;
    private ViewPager pager;

    public FilterPagerDelegate(Activity activity, RecordActivityContract.RecordActivityPresenter presenter) {
        this(activity, (FilterContract.FilterPagerHost) presenter);
        editHost = presenter;
    }

    public FilterPagerDelegate(Activity activity, RecordContract.RecordPresenter presenter) {
        this(activity, (FilterContract.FilterPagerHost) presenter);
    }

    private FilterPagerDelegate(Activity activity, FilterContract.FilterPagerHost host) {
        super(activity);
        this.host = host;
        host.setPageListener(this);
    }

    @Override
    protected void bindViews(View view) {
        if (!(view instanceof ViewGroup) || pager != null) {
            return;
        }
        final FilterController controller = host.getFilterController();
        pager = new ViewPager(getActivity());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return controller == null ? 0 : controller.getCount();
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (controller != null) {
            pager.setCurrentItem(controller.getCurrentIndex(), false);
        }
        pager.addOnPageChangeListener(this);
        // First child, so the page's own controls stay on top and take their touches.
        ((ViewGroup) view).addView(pager, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onFilterSelected(int position) {
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pager != null) {
            pager.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the page on the left: the current one while moving on to the next,
        // the one before while moving back.
        int direction = position >= pager.getCurrentItem() ? FilterPageDirection.NEXT : FilterPageDirection.PREVIOUS;
        host.onPageScrolled(position, positionOffset, positionOffsetPixels, direction);
    }

    @Override
    public void onPageSelected(int position) {
        if (editHost != null) {
            editHost.onPageSelected(position);
        } else {
            host.scrollToPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (editHost != null) {
            editHost.setState(state);
        }
    }
}
