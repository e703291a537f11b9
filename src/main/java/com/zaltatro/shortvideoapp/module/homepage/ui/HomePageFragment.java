/*
 * Hosts the home screen's bottom tab bar and a ViewPager of lazily created tab fragments, and
 * relays tab actions through a topic event facade supplied by the host activity. onCreate loads
 * the tab list. The bar shows all of mainTabs, while the pager uses primaryTabs, which is mainTabs
 * with id 5 excluded; selectTab maps tab ids to pager indices. Tab clicks either launch recording,
 * ask for login, or switch pages and send event 506 or 501. Incoming events 503 and 507 retheme
 * the bar or jump to a tab. The root view is kept in a weak reference after onDestroyView, so a
 * later onCreateView can reuse it while it is still reachable.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.account.LoginManager;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.UploadProgressController;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.HomeTabConfig;
import com.zaltatro.shortvideoapp.common.event.BaseEventHandler;
import com.zaltatro.shortvideoapp.common.event.EventReceiver;
import com.zaltatro.shortvideoapp.common.event.TopicFacade;
import com.zaltatro.shortvideoapp.common.event.TopicPageHost;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomePageFragment extends BasePagerFragment implements FragmentTabBar.OnMainTabClickListener {
    /**
     * Backs the pager, where page index equals list index; createFragment and getCount read it.
     */
    private List<FragTabClassifyEntity> primaryTabs;
    private List<FragTabClassifyEntity> mainTabs;
    private ViewPager viewPager;
    /**
     * Holds the last destroyed root view weakly, so reuse depends on it not having been collected.
     */
    private WeakReference<View> cachedView;
    private FragmentTabBar tabBar;
    private TabPagerAdapter pagerAdapter;
    public static String pageTag = "";
    private com.zaltatro.fanxing.modul.auth.helper.AuthHelper authHelper;
    private Handler mainHandler;
    private com.zaltatro.shortvideoapp.module.player.delegate.PlayerController playerController;
    /**
     * Stays null when the context is not a TopicPageHost.
     */
    private TopicPageHost eventHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted work on this handler is cancelled in onDestroy.
        mainHandler = new Handler(Looper.getMainLooper());
        mainTabs = com.zaltatro.shortvideoapp.module.homepage.helper.HomeTabProvider.getMainTabs();
        primaryTabs = com.zaltatro.shortvideoapp.module.homepage.helper.HomeTabProvider.excludeTab(mainTabs, 5);
        authHelper = new com.zaltatro.fanxing.modul.auth.helper.AuthHelper(getActivity());

        FragClassifyEntity p7 = com.zaltatro.shortvideoapp.module.homepage.helper.HomeTabProvider.findTab(mainTabs, 7);
        if (p7 != null) {
            //传一个给我的作品、喜欢的作品过来
            p7.setBundle(SVMineHomeNestScrollFragment.createArguments(LoginManager.getUserId(), 1));
        }

        //收发事件的host
        if (getContext() instanceof TopicPageHost) {
            eventHost = (TopicPageHost) getContext();
            if (eventHost.getFacade() != null) {
                TopicFacade facade = eventHost.getFacade();
                facade.register(new HostEventHandler(facade));
                playerController = facade.getComponent(com.zaltatro.shortvideoapp.module.player.delegate.PlayerController.class);
            }
        }
    }

    //接收相关的事件
    public interface MainTabListener extends EventReceiver {
        public boolean isFirstTabSelected();
    }

    /**
     * Inner class, so it reads the fragment's tabBar, primaryTabs, viewPager and eventHost
     * directly.
     */
    public class HostEventHandler extends BaseEventHandler implements MainTabListener {
        public HostEventHandler(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void handleEvent(int what, Bundle b) {
            switch (what) {
                // Applies the theme from "extra_key_int" to the bar and stores it on the first
                // pager tab. Nothing happens before the tab bar exists.
                case 503:
                    int theme = b.getInt("extra_key_int");
                    if (tabBar != null) {
                        tabBar.applyTheme(theme);
                        FragTabClassifyEntity followEntity = primaryTabs.get(0);
                        followEntity.setThemeId(theme);
                    }
                    break;
                // Selects the bar tab at the given index, which defaults to 0. For index 0 it
                // forwards event 506 with the primary page index, defaulting to 1.
                case 507:
                    if (tabBar != null) {
                        int homepage = b.getInt("extra_key_homepage_index", 0);
                        tabBar.selectTab(homepage);
                        if (homepage == 0) {
                            //主页，选择指定tab
                            Bundle bundle = new Bundle();
                            int primaryTab = b.getInt("extra_key_primary_page_index", 1);
                            bundle.putInt("extra_key_int", primaryTab);
                            eventHost.sendEvent(506, bundle);
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean isFirstTabSelected() {
            // True when the pager shows its first page.
            return viewPager.getCurrentItem() == 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cache = null;
        if (cachedView != null) {
            cache = cachedView.get();
        }

        // Inflates only when there is no cached root view left to reuse.
        if (cache == null) {
            cache = inflater.inflate(R.layout.jm, container, false);
        }
        return cache;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Tabs are set up before super is called, so pagerAdapter and tabBar are assigned when the
        // base class runs.
        initTabs(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initTabs(View rootView) {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.aaa);
        // Keeps up to four pages on each side alive. With five or fewer pages, none is destroyed
        // when switching.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // The pager and the bar both start at HomeTabConfig.defaultIndex.
        viewPager.setCurrentItem(HomeTabConfig.defaultIndex, false);

        tabBar = (FragmentTabBar) rootView.findViewById(R.id.aab);
        tabBar.setupTabBar(mainTabs);
        tabBar.setCurrentItem(HomeTabConfig.defaultIndex);
        tabBar.selectTab(HomeTabConfig.defaultIndex);
        tabBar.setOnMainTabClick(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the view only when no live one is cached, so an already kept view is not
        // replaced.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<>(getView());
        }
    }

    @Override
    public void onVisible() {
        // Passes the fragment's visibility on to the current child page.
        if (viewCreated) {
            Fragment currentFragment = (Fragment) pagerAdapter.getCurrentItem();
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(true);
            }
            refresh();
        }
    }

    @Override
    public void onInvisible() {
        if (viewCreated) {
            Fragment currentFragment = (Fragment) pagerAdapter.getCurrentItem();
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
            }
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Removes all pending callbacks and messages posted to the main handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (authHelper != null) {
            authHelper.release();
        }
        // Clears HomeDataCenter when the fragment is destroyed.
        HomeDataCenter.getInstance().clear();
    }

    @Override
    public boolean onTabClick(FragTabClassifyEntity item, int currentIndex) {
        boolean isSelect = true;
        // The upload tab and the login-gated tab 6 return false without switching pages. Tab 6
        // starts login with request 5698, which onActivityResult handles.
        if (item.getId() == 5) {
            //上传
            showUploadTip();
            isSelect = false;
        } else if (item.getId() == 6 && !LoginManager.isLogin()) {
            PageLauncher.startLoginForResult(this, 5698);
            isSelect = false;
        } else {
            selectTab(item.getId());
        }
        return isSelect;
    }

    @Override
    public void onTabDoubleTap(FragTabClassifyEntity item) {
        // Sends event 502 with the tab fragment's class name, so the host can identify which page
        // was double-tapped.
        if (item != null && item.getFragClass() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_string", item.getFragClass().getName());
            eventHost.sendEvent(502, bundle);
        }
    }

    public void selectTab(int tabId) {
        // Maps ids 3, 4, 6 and 7 to pages 0 to 3. Any other id falls back to page 0.
        int tabIndex = 0;
        if (tabId == 3) {
            tabIndex = 0;
        } else if (tabId == 4) {
            tabIndex = 1;
        } else if (tabId == 6) {
            tabIndex = 2;
        } else if (tabId == 7) {
            tabIndex = 3;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(tabIndex, false);
            Bundle param = new Bundle();
            // Tab 3 sends 506 with value 1, and every other tab sends 501 with false. No event is
            // sent before the pager exists or without a host.
            if (tabId == 3) {
                if (eventHost != null) {
                    param.putInt("extra_key_int", 1);
                    eventHost.sendEvent(506, param);
                }
            } else {
                if (eventHost != null) {
                    param.putBoolean("extra_key_boolean", false);
                    eventHost.sendEvent(501, param);
                }
            }

        }
    }

    private void showUploadTip() {
        // Opens recording only when no upload is running.
        if (!UploadManager.getInstance().isUploading()) {
            PageLauncher.startRecord(attachedActivity);
        } else {
            ToastUtils.showToast(attachedActivity, "尚有视频在上传中，请等上传完成后再试");
        }
    }

    public void onEventMainThread(com.zaltatro.shortvideoapp.module.publish.PublishEvent event) {
        if (event != null) {
            // A publish event attaches the upload progress view.
            attachUploadView();
        }
    }

    public void onEventMainThread(com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCenterEvent event) {
        com.zaltatro.fanxing.msg.badge.BadgeManager.getInstance().setHasNew(true);
    }

    public void onEventMainThread(com.zaltatro.shortvideoapp.module.msgcenter.event.MsgRefreshEvent event) {
        refresh();
    }

    public void attachUploadView() {
        if (viewCreated) {
            // A progress controller is created only if none exists, and it is bound to the
            // container found in this fragment's root view.
            if (!UploadManager.getInstance().hasProgressController()) {
                View rootView = getView();
                if (rootView != null) {
                    RelativeLayout bg = (RelativeLayout) rootView.findViewById(R.id.aa_);
                    //设置进度控制View
                    UploadManager.getInstance().setProgressController(new UploadProgressController(bg));
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After login for request 5698, switches to tab 6 (page 2) and sets the bar to theme 2 and
        // item 3. Request 5697 restarts authorization once logged in. Other codes go to the base
        // class.
        if (requestCode == 5698) {
            if (LoginManager.isLogin()) {
                selectTab(6);
                if (tabBar != null) {
                    tabBar.applyTheme(2);
                    tabBar.setCurrentItem(3);
                }
            }
        } else if (requestCode == 5697) {
            if (LoginManager.isLogin() && authHelper != null) {
                authHelper.startAuth(1, null, null, null, 5697);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class TabPagerAdapter extends LazyFragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createFragment(ViewGroup container, int pos) {
            FragTabClassifyEntity item = primaryTabs.get(pos);
            Bundle args = new Bundle();
            // Tab 7 gets arguments built from the signed-in user id and 1, while other tabs get an
            // empty bundle. Fragments are instantiated by class name.
            if (item.getId() == 7) {
                args = SVMineHomeNestScrollFragment.createArguments(LoginManager.getUserId(), 1);
            }
            Fragment fragment = Fragment.instantiate(getActivity(), item.getFragClass().getName(), args);
            return fragment;
        }

        @Override
        public int getCount() {
            return primaryTabs.size();
        }
    }
}
