/*
 * Drives the friend-picker screen: a sticky header holding a strip of recent users, a two-tab
 * pager with a FollowListFragment page and an AtUserFragment page, and a side letter index.
 * initView finds the views, then builds the recent strip and finally the pager, because the letter
 * handler and the broadcast methods reach the pages through pagerAdapter. Selection changes and
 * the enabled flag that arrive through the contract callbacks are fanned out to every page and to
 * the recent strip, so all lists show the same chosen users from the shared FollowListState.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter2;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.shortvideo.view.LetterListView2;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserBaseFragment;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContracts;
import com.zaltatro.shortvideoapp.module.atuser.AtUserFragment;
import com.zaltatro.shortvideoapp.module.atuser.FollowListFragment;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FollowListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.adapter.UserSelectAdapter;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AtUserPagerPresenter implements StickyNavLayout.ScrollListener, AtUserContracts.PagerListener, FollowListFragment.LetterIndexListener {
    /**
     * Entries of the side index: the first is a special entry that scrolls the header back into
     * view instead of jumping within the list, then the 26 capitals, then a catch-all.
     */
    public static final String[] LETTERS = new String[]{"常", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private StickyNavLayout stickyNavLayout;
    private View selectedContainer;

    private UserSelectAdapter selectedAdapter;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    private FxHorizontalListView horizontalList;

    private LetterListView2 letterList;
    private TextView letterHint;
    /**
     * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private HideLetterHintTask hideHintTask = new HideLetterHintTask();

    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Tab views keyed by page position; the custom tab provider fills it and onPageSelected reads
     * it to move the selected mark.
     */
    private SparseArray<TabViewHolder> tabViews;
    private Activity activity;
    private AtUserContracts.Callback callback;
    private FollowListState model;

    public AtUserPagerPresenter(Activity activity, AtUserContracts.Callback callback, FollowListState model) {
        this.activity = activity;
        this.callback = callback;
        this.model = model;
    }

    /**
     * Called from FollowListFragment, which gets this presenter as its listener in initPager; the
     * null check covers calls made before initView has found the index.
     */
    @Override
    public void onLetterChanged(String letter) {
        if (letterList != null) {
            letterList.selectLetter(letter);
        }
    }

    /**
     * A negative dy returns at once; a dy below the top view height, such as 120 against a 300 px
     * top view, highlights the first entry.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        if (dy < 0) return;
        // While the header is still visible, mark the frequent-contacts entry
        if (dy < stickyNavLayout.getTopViewHeight()) {
            if (letterList != null) {
                letterList.selectLetter("常");
            }
        }
    }

    @Override
    public void onTopScroll(int alpha) {

    }

    @Override
    public void onScrollStopped() {

    }

    @Override
    public void initView(View rootView) {
        stickyNavLayout = (StickyNavLayout) rootView.findViewById(R.id.b36);
        stickyNavLayout.setIsBelowTopbar(false);
        stickyNavLayout.setOffset(DeviceUtils.dpToPx(activity, 50.0F));
        stickyNavLayout.setScrollListener(this);
        selectedContainer = ViewUtils.findView(rootView, R.id.kj);
        tabLayout = (SmartTabLayout) ViewUtils.findView(rootView, R.id.a8z);
        viewPager = (ViewPager) ViewUtils.findView(rootView, R.id.sv_view_pager);
        horizontalList = (FxHorizontalListView) ViewUtils.findView(rootView, R.id.a0b);
        letterHint = (TextView) ViewUtils.findView(rootView, R.id.kz);
        letterHint.setVisibility(View.GONE);
        letterList = (LetterListView2) ViewUtils.findView(rootView, R.id.kc);
        letterList.setVisibility(View.VISIBLE);
        letterList.setOnTouchingLetterChangedListener(new LetterListView2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first entry only rewinds the sticky layout so the header shows; any other
                // entry jumps within the follow list and flashes the letter hint.
                if (s.equals("常")) {
                    stickyNavLayout.scrollTo(0, 0);
                } else {
                    // Always page 0, the follow list, since the index is hidden on page 1.
                    // findPosition gives -1 when nothing matches the letter, and the list then
                    // stays where it is.
                    AtUserBaseFragment fragment = (AtUserBaseFragment) pagerAdapter.getItem(0);
                    int position = fragment.findPosition(s);
                    if (position != -1) {
                        fragment.scrollToPosition(position);
                    }
                    // Single capitals get text size 50 with 20 padding; the remaining entry, '#',
                    // gets size 30 with 10 padding.
                    if (s.matches("[A-Z]")) {
                        letterHint.setTextSize(50);
                        letterHint.setPadding(20, 0, 0, 0);
                    } else {
                        letterHint.setTextSize(30);
                        letterHint.setPadding(10, 0, 0, 0);
                    }
                    letterHint.setText(s);
                    letterHint.setVisibility(View.VISIBLE);
                    // Cancelling first restarts the 500 ms timer on every change, so dragging
                    // across letters keeps the hint up until 500 ms after the last one.
                    letterHint.removeCallbacks(hideHintTask);
                    letterHint.postDelayed(hideHintTask, 500);
                }
            }

            @Override
            public void onTouchingLetterReleased() {
            }
        });
        letterList.setLetters(LETTERS);
        letterList.requestLayout();
        letterList.selectLetter(LETTERS[0]);

        // The pager is built last; letter touches and the broadcast methods read pagerAdapter, so
        // they rely on initPager having run.
        initSelectedList();

        initPager();
    }

    private void initSelectedList() {
        // The adapter gets the selection cap from model.getTotal and the model's chosen-user list,
        // so it can mark users who are already picked.
        selectedAdapter = new UserSelectAdapter(activity, model.getTotal());
        selectedAdapter.setSelectedUsers(model.getFocusUsers());
        horizontalList.setAdapter(selectedAdapter);
        // The host activity must implement FollowListAdapter.OnSelectListener, or this cast throws
        // ClassCastException.
        selectedAdapter.setSelectListener((FollowListAdapter.OnSelectListener) activity);
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> userList = callback.getRecentUsers();
        if (userList != null && !userList.isEmpty()) {
            // At most five recent users are shown: a list of 8 shows its first 5 through subList,
            // a list of 3 shows all 3, and a null or empty list hides the whole container.
            if (userList.size() >= 5) {
                selectedAdapter.setUsers(userList.subList(0, 5));
            } else {
                selectedAdapter.setUsers(userList);
            }
            selectedContainer.setVisibility(View.VISIBLE);
        } else {
            selectedContainer.setVisibility(View.GONE);
        }
    }

    protected void initPager() {
        // Pages and their adapter are created only once; a later call reuses them and only rebinds
        // the pager and the tab callbacks.
        if (pagerAdapter == null) {
            List<AtUserBaseFragment> fragments = new ArrayList<>();
            // Example: a 300 px top offset plus 50 dp at density 3 (150 px) gives a 450 px header,
            // so on a 1920 px screen each page gets a 1470 px minimum height.
            int headerHeight = stickyNavLayout.getTopOffsetHeight() + DeviceUtils.dpToPx(activity, 50.0F);
            int minHeight = DeviceUtils.getScreenHeight(activity) - headerHeight;
            FollowListFragment followListFragment = FollowListFragment.newInstance(minHeight, model.getTotal(), model.getFocusUsers());
            followListFragment.setListener(this);
            AtUserFragment atUserFragment = AtUserFragment.newInstance(minHeight, model.getTotal(), model.getFocusUsers());
            // Order matters: the letter handler reads index 0 as the follow list, and
            // onPageSelected hides the index for index 1.
            fragments.add(followListFragment);
            fragments.add(atUserFragment);
            pagerAdapter = new TabPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager(), fragments);
            // Half a second later the same height is worked out again from the top offset as it is
            // then, pushed to every page, and the letter bar re-measures its text size.
            stickyNavLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int headerHeight = DeviceUtils.getScreenHeight(activity) - stickyNavLayout.getTopOffsetHeight() - DeviceUtils.dpToPx(activity, 50.0F);
                    scrollListsTo(headerHeight);
                    letterList.setReMeasureTextSize(true);
                    letterList.requestLayout();
                    stickyNavLayout.requestLayout();
                }
            }, 500);
        }
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so both pages stay alive while the other one is
        // showing.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index i stands for page i, because only positions 0 to n-1 are put and
                // SparseArray keeps its keys sorted.
                if (tabViews != null) {
                    int size = tabViews.size();
                    for (int i = 0; i < size; i++) {
                        TabViewHolder holder = tabViews.valueAt(i);
                        holder.setSelectedState(i == position);
                    }
                }
                // The index only serves the follow list, so it is hidden on page 1 and shown on
                // page 0.
                if (position == 1) {
                    letterList.setVisibility(View.GONE);
                } else {
                    letterList.setVisibility(View.VISIBLE);
                }
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, androidx.viewpager.widget.PagerAdapter adapter) {
                if (tabViews == null) {
                    tabViews = new SparseArray<>();
                }
                // Every tab hides its subtitle view; the title comes from getPageTitle, which
                // calls the page's lazyInit.
                View itemView = LayoutInflater.from(activity).inflate(R.layout.r6, container, false);
                View subView = itemView.findViewById(R.id.b3b);
                subView.setVisibility(View.GONE);
                TabViewHolder holder = new TabViewHolder(itemView);
                holder.titleView.setText(adapter.getPageTitle(position));
                holder.setSelectedState(position == viewPager.getCurrentItem());
                tabViews.put(position, holder);
                return holder.getView();
            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {

            }
        });
        // Called last, because attaching the pager builds the tabs through the provider and
        // listeners set above.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Gives the header height to each page that is an AtUserBaseFragment; before initPager has run
     * it does nothing.
     */
    public void scrollListsTo(int headerHeight) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof AtUserBaseFragment) {
                    ((AtUserBaseFragment) fragment).setHeaderHeight(headerHeight);
                }
            }
        }
    }

    @Override
    public void onFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        // Each page marks the user, then the recent strip does, so a user picked in one list shows
        // as picked in all of them.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof AtUserBaseFragment) {
                    ((AtUserBaseFragment) fragment).select(user);
                }
            }
        }
        if (selectedAdapter != null) {
            selectedAdapter.select(user);
        }
    }

    @Override
    public void onFollowRemoved(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        // Mirror of onFollowAdded: the user is unmarked on each page and on the recent strip.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof AtUserBaseFragment) {
                    ((AtUserBaseFragment) fragment).deselect(user);
                }
            }
        }
        if (selectedAdapter != null) {
            selectedAdapter.deselect(user);
        }
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // The enabled flag goes to each page's adapter; the recent strip is left as it is.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof AtUserBaseFragment) {
                    ((AtUserBaseFragment) fragment).setAdapterEnabled(enabled);
                }
            }
        }
    }

    @Override
    public void onListUpdated(List<UserCatalogGroupEntity> data) {

    }

    private class HideLetterHintTask implements Runnable {
        @Override
        public void run() {
            letterHint.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the fragments built in initPager and returns the same instance for a position every
     * time, which is what lets the presenter call methods on live pages through getItem.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<AtUserBaseFragment> pages;

        public TabPagerAdapter(FragmentManager fm, List<AtUserBaseFragment> list) {
            super(fm);
            pages = list;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A tab's title is the value the page's lazyInit returns, and it is called each time a
            // tab view is built.
            return pages.get(position).lazyInit();
        }
    }

    static class TabViewHolder {
        View itemView;
        TextView titleView;
        TextView subtitleView;
        View selectedMark;

        public TabViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.b3a);
            subtitleView = (TextView) itemView.findViewById(R.id.b3b);
            selectedMark = itemView.findViewById(R.id.awp);
        }

        /**
         * Selection shows both through the view's selected state and by showing or hiding the mark
         * view.
         */
        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public View getView() {
            return itemView;
        }
    }
}
