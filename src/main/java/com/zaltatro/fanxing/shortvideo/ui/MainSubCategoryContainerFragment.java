/*
 * Hosts a tab strip over a ViewPager whose pages are BaseSubCategoryVideoListFragment instances,
 * one per short video category. onCreate copies the category list from CategoryManager before any
 * view exists, so the adapter has data when it is attached. The inflated view is kept weakly in
 * onDestroyView and reused by onCreateView. Tab focus, page selection and first activation all go
 * through notifyPageFocus, which finds the live child fragments by pager tag and tells each one
 * whether it is the focused page. After each view creation the pager jumps to the category passed
 * in the arguments, if that category is found.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.modul.mainframe.listener.TabFocusListener;
import com.zaltatro.fanxing.modul.mainframe.ui.CommonTabFragment;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.manager.CategoryManager;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.utils.VersionUtil;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainSubCategoryContainerFragment extends CommonTabFragment {
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;

    private SmartTabLayout tabLayout;

    /**
     * A local snapshot filled by reloadCategories; the adapter's count and titles read it, so it
     * must match the pages the pager already knows.
     */
    private List<SVCategorySubEntity> categories = new ArrayList<>();

    private WeakReference<View> cachedViewRef;

    /**
     * tabBarHeight is read once in onCreate; statusBarHeight is measured again in each
     * onViewCreated.
     */
    private int statusBarHeight, tabBarHeight;
    private Handler uiHandler;

    /**
     * Set on every fresh inflation; the first activation that asks for a refresh then gives focus
     * to page 0, once.
     */
    private boolean pendingFirstSelect;

    /**
     * The category to open on, read from the KEY_SUB_CATEGORY_DATA argument.
     */
    private SVCategorySubEntity initialCategory;

    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new label of type 6 carrying this entity's id, name and icon, under
            // the key the list fragment reads in onCreate.
            SVCategorySubEntity tab = categories.get(position);
            Bundle args = new Bundle();
            args.putInt("KEY_PAGE_INDEX", position);
            ShortVideoLabel videoLabel = new ShortVideoLabel();
            videoLabel.setId(tab.id);
            videoLabel.setName(tab.name);
            videoLabel.setPicUrl(tab.ico);
            videoLabel.setType(6);
            args.putParcelable("KEY_CATEGORY_INFO", videoLabel);
            return Fragment.instantiate(getActivity(), BaseSubCategoryVideoListFragment.class.getName(), args);
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SVCategorySubEntity tab = categories.get(position);
            return tab.name;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler(Looper.getMainLooper());
        tabBarHeight = (int) getResources().getDimension(R.dimen.jc);
        readArguments(getArguments());
        // Loaded before any view exists, so the adapter has its items when setAdapter runs in
        // initViews.
        reloadCategories();
    }

    private void readArguments(Bundle arguments) {
        if(arguments != null) {
            initialCategory = arguments.getParcelable("KEY_SUB_CATEGORY_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A cached view still alive is returned as is, skipping initViews, so pendingFirstSelect
        // and the listeners keep their earlier state.
        if (cachedViewRef != null) {
            view = cachedViewRef.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.qw, container, false);
            initViews(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
        // The status-bar spacer is resized only when a positive height was measured.
        if (statusBarHeight > 0) {
            View statusBar = findView(view, R.id.aae);
            ViewGroup.LayoutParams stubLp = statusBar.getLayoutParams();
            stubLp.height = statusBarHeight;
            statusBar.setLayoutParams(stubLp);
        }
        selectInitialCategory();
    }

    public void selectInitialCategory() {
        if(initialCategory != null) {
            // The position is looked up in CategoryManager's current list with equals; nothing
            // moves when it is absent (-1) or the pager is not built, and false means no scroll
            // animation.
            List<SVCategorySubEntity> datas = CategoryManager.getInstance().getCategories();
            int index = datas.indexOf(initialCategory);
            if(index >= 0 && viewPager != null) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTabActivated(boolean needRefresh) {
        super.onTabActivated(needRefresh);
        if (needRefresh) {
            // Only the first activation after an inflation gives focus to page 0.
            if (pendingFirstSelect) {
                notifyPageFocus(0);
                pendingFirstSelect = false;
            }
        }
    }

    @Override
    public void onTabFocusChanged(boolean isFocus) {
        super.onTabFocusChanged(isFocus);
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            // Gaining focus focuses the current page; losing it passes -1, so every child gets
            // false.
            if (isFocus) {
                notifyPageFocus(index);
            } else {
                notifyPageFocus(-1);
            }
        }
    }

    // Keep the current view so onCreateView can reuse it instead of inflating again
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getView is still the view being torn down; it is stored only when no live cached view
        // exists.
        if (cachedViewRef == null || cachedViewRef.get() == null) {
            cachedViewRef = new WeakReference<>(getView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the handler.
        if(uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onTabReleased() {
    }

    private void initViews(View view) {
        pendingFirstSelect = true;
        tabLayout = (SmartTabLayout) view.findViewById(R.id.hj);
        // The listener is given to the tab layout instead of the pager, because bindTabLayout
        // clears the pager's own listeners before binding it.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipe-back is allowed only on the first page, so on later pages a horizontal
                // swipe moves the pager.
                setTabSwipeEnabled(position == 0);
                notifyPageFocus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.hm);
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        // setAlpha needs API 11, so older devices get no fade.
        if (VersionUtil.isHoneycombOrLater()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

                @TargetApi(11)
                @Override
                public void transformPage(View page, float position) {
                    // position is the page's offset in page widths from the centre; -0.25 gives
                    // alpha 0.75, 0.4 gives 0.6, and any page at or beyond one width is fully
                    // opaque.
                    if (position <= -1.0F) {
                        page.setAlpha(1.0f);
                    } else if (position <= 0.0F) {
                        page.setAlpha(1.0f + position);
                    } else if (position <= 1.0F) {
                        page.setAlpha(1.0f - position);
                    } else {
                        page.setAlpha(1.0f);
                    }
                }
            });
        }

        viewPager.setAdapter(pagerAdapter);

        bindTabLayout();

        bindClick(view, R.id.b2i, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Runs once the pager has been laid out; if it is still on page 0, page 0 is selected
        // again.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if(viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });


    }

    private void setTabSwipeEnabled(boolean enable) {
        ((BaseUIActivity) getActivity()).setSwipeBackEnabled(enable);
    }

    public void reloadCategories() {
        // The adapter is not notified here, so a later change to the list needs a
        // notifyDataSetChanged.
        categories.clear();
        categories.addAll(CategoryManager.getInstance().getCategories());
    }

    private void bindTabLayout() {
        if(tabLayout != null && viewPager != null) {
            // Clearing first leaves the tab layout's own listener as the pager's only page-change
            // listener.
            viewPager.clearOnPageChangeListeners();
            tabLayout.setViewPager(viewPager);
            resetTabTypeface(tabLayout, pagerAdapter.getCount());
        }
    }

    /**
     * Each tab that is a TextView gets normal weight; tabs with custom views are skipped.
     */
    public static void resetTabTypeface(SmartTabLayout layout, int tabCount) {
        for (int i = 0; i < tabCount; i++) {
            View tabView = layout.getTabAt(i);
            if (tabView != null && tabView instanceof TextView) {
                TextView tv = (TextView) tabView;
                //重置文字粗细
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void notifyPageFocus(int index) {
        if (pagerAdapter != null && viewPager != null) {
            FragmentManager fm = getChildFragmentManager();
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // Only child fragments that exist, are attached and implement TabFocusListener are
                // told. With index 2 of 4 pages, page 2 gets true and pages 0, 1 and 3 get false;
                // -1 gives all false.
                Fragment fragment = fm.findFragmentByTag(makeFragmentName(viewPager.getId(), i));
                if (fragment != null && !fragment.isDetached() && fragment instanceof TabFocusListener) {
                    ((TabFocusListener) fragment).onTabFocusChanged(i == index);
                }
            }
        }
    }
}
