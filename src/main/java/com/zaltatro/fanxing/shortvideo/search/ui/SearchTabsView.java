/*
 * Builds the two-tab results area of the search screen, with videos first and users second. Each
 * tab is an SVSearchResultFragment shown in a ViewPager under SmartTabLayout tabs. bindView runs
 * once the host view exists and creates the fragments, the pager adapter and the custom tab views.
 * A history click pushes the keyword to both fragments and uses a small combined search to pick
 * which tab to show. The history-cleared and search-cancelled callbacks only show or hide the
 * content area.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.entity.SearchResult;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTabsView implements SearchContract2.SearchResultsView {
    private View contentView;
    /**
     * Position in this list is the tab position. onHistoryItemClicked relies on the user tab
     * sitting at index 1.
     */
    private List<SVSearchResultFragment> fragments = new ArrayList();
    private SearchContract2.SearchPageView pageView;
    private FragmentStatePagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private Activity activity;
    /**
     * Tab holders keyed by position. The tab provider creates them lazily, and the page-change
     * listener uses them to restyle the tabs.
     */
    private SparseArray<TabViewHolder> tabViewHolders;
    private SwipeViewPage viewPager;

    public SearchTabsView(Activity activity, SearchContract2.SearchPageView pageView) {
        this.pageView = pageView;
        this.activity = activity;
    }

    @Override
    public void bindView(View view) {
        this.contentView = view.findViewById(R.id.jx);
        this.tabLayout = (SmartTabLayout) view.findViewById(R.id.l5);
        this.viewPager = (SwipeViewPage) view.findViewById(R.id.l6);
        setupFragments();
        this.pagerAdapter = new SearchPagerAdapter(((FragmentActivity) this.activity).getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The offscreen limit equals the page count, so with two tabs both fragments stay created
        // and keep their lists while the other one is shown.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        this.tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DeviceUtils.hideSoftInput(SearchTabsView.this.activity);
                if (SearchTabsView.this.tabViewHolders != null) {
                    int size = SearchTabsView.this.tabViewHolders.size();
                    for (int i = 0; i < size; i++) {
                        ((TabViewHolder) SearchTabsView.this.tabViewHolders.valueAt(i)).setSelected(i == position);
                    }
                }
                if (SearchTabsView.this.activity instanceof AbsSlideFragmentActivity) {
                    ((AbsSlideFragmentActivity) SearchTabsView.this.activity).setSlidingEnabled(position == 0);
                }
            }
        });
        // The provider is installed before setViewPager, which builds the tabs through it. Each
        // tab hides its badge view and starts selected only if its position matches the pager's
        // current item.
        this.tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TabViewHolder holder;
                if (SearchTabsView.this.tabViewHolders == null) {
                    SearchTabsView.this.tabViewHolders = new SparseArray();
                }
                View contentView = LayoutInflater.from(SearchTabsView.this.activity).inflate(R.layout.r6, container, false);
                contentView.findViewById(R.id.b3b).setVisibility(View.GONE);
                SearchTabsView.this.tabViewHolders.put(position, (holder = new TabViewHolder(contentView)));
                holder.titleView.setText(SearchTabsView.this.pagerAdapter.getPageTitle(position));
                holder.setSelected(position == SearchTabsView.this.viewPager.getCurrentItem());
                return holder.getView();
            }
        });
        this.tabLayout.setViewPager(this.viewPager);
        this.viewPager.setCurrentItem(0);
    }

    @Override
    public void onHistoryItemClicked(String keyword) {
        // One page of size 2 from the combined search is fetched only to choose the tab. If users
        // were found and no videos, the user tab (1) opens; anything else opens the video tab (0).
        // For example, 2 users and 0 videos gives 1, and 0 users with 0 videos gives 0.
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", 1);
        params.put("size", 2);
        ServiceLocator.getSearchApi().searchComplex(params).enqueue(new ResponseCallback<BaseResponse<SearchResult>>() {
            @Override
            public void onSuccess(BaseResponse<SearchResult> data) {
                if (data.data.user_data.list.size() > 0 && data.data.video_data.list.size() <= 0) {
                    SearchTabsView.this.viewPager.setCurrentItem(1);
                } else {
                    SearchTabsView.this.viewPager.setCurrentItem(0);
                }
            }
        });
        // Separately from that request, every fragment is cleared and searched with the new
        // keyword. The tab switch happens whenever the combined response arrives.
        for (SVSearchResultFragment fragment : this.fragments) {
            fragment.clearKeyword();
            fragment.search(keyword);
        }
    }

    @Override
    public void onHistoryCleared() {
        this.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchCancelled() {
        this.contentView.setVisibility(View.GONE);
    }

    /**
     * Fills the list in place before the pager adapter is given it: the video tab (type 3) goes
     * first and the user tab (type 4) second.
     */
    private void setupFragments() {
        if (this.fragments == null) {
            this.fragments = new ArrayList();
        }
        this.fragments.clear();
        this.fragments.add(SVSearchResultFragment.newInstance(3));
        this.fragments.add(SVSearchResultFragment.newInstance(4));
    }

    /**
     * Serves the fragment instances from the shared list as pages and takes each tab title from
     * that fragment's getTitle.
     */
    private static class SearchPagerAdapter extends FragmentStatePagerAdapter {
        private List<SVSearchResultFragment> fragments;

        public SearchPagerAdapter(FragmentManager fragmentManager, List<SVSearchResultFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.fragments.get(position).getTitle();
        }
    }

    static class TabViewHolder {
        View indicatorView;
        View itemView;
        TextView titleView;
        TextView badgeView;

        public TabViewHolder(View view) {
            this.itemView = view;
            this.titleView = (TextView) view.findViewById(R.id.b3a);
            this.badgeView = (TextView) view.findViewById(R.id.b3b);
            this.indicatorView = view.findViewById(R.id.awp);
        }

        /**
         * A selected tab gets a bold 17 sp title and a visible indicator. An unselected tab gets a
         * normal 15 sp title and a hidden indicator.
         */
        public void setSelected(boolean selected) {
            this.itemView.setSelected(selected);
            if (selected) {
                this.titleView.setTypeface(Typeface.defaultFromStyle(1));
                this.titleView.setTextSize(17.0f);
            } else {
                this.titleView.setTypeface(Typeface.defaultFromStyle(0));
                this.titleView.setTextSize(15.0f);
            }
            this.indicatorView.setVisibility(!selected ? View.GONE : View.VISIBLE);
        }

        public View getView() {
            return this.itemView;
        }
    }
}
