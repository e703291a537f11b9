/*
 * Runs the home screen's top tab bar and keeps one child fragment per tab in a single content
 * container, showing the selected child and hiding the rest. FragmentTabBar clicks reach
 * onTabClick, which sends host events 501 and 503, toggles the divider and calls switchTab. The
 * tab with id 8 first requires login; onActivityResult completes that switch when request 6000
 * returns. currentIndex and currentTab hold the selection shared by switchTab, setChildVisibility
 * and the nested facade listener. Pager visibility callbacks pass the visible hint to the shown
 * child and pause or resume the UpdateNotifier.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.account.LoginManager;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoSettings;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.facade.BaseFacadeListener;
import com.zaltatro.shortvideoapp.common.facade.FacadeListener;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.common.facade.TopicPageHost;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;

import java.util.List;

public class PrimaryFragment extends BasePagerFragment implements View.OnClickListener, LazyFragmentPagerAdapter.LazyItem, FragmentTabBar.MainTabClickListener {
    private Handler handler;
    /**
     * Fetched once when the fragment is constructed and handed to the tab bar in setupViews;
     * onActivityResult also searches it by tab id.
     */
    private List<FragTabClassifyEntity> tabs = com.zaltatro.shortvideoapp.module.homepage.helper.HomeTabHelper.getTabs();
    /**
     * Position of the selected tab and also the second part of each child-fragment tag, so
     * setChildVisibility finds the shown child only while this equals the position last passed to
     * switchTab.
     */
    private int currentIndex;
    /**
     * Null until a tab is clicked or the login result selects id 8; onTabClick treats null as no
     * selection, so the first click always switches.
     */
    private FragTabClassifyEntity currentTab;
    private FragmentTabBar tabBar;
    private View contentContainer;
    private ImageViewCompat searchButton;
    private View divider;
    private TopicPageHost hostFacade;
    private TopicFacade facade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // The context must implement TopicPageHost or this cast throws; its facade carries the
        // host events sent below and the events answered by PrimaryEventListener.
        hostFacade = (TopicPageHost) getContext();
        facade = hostFacade.getFacade();
        // The listener reads tabBar and currentIndex, which setupViews assigns once the view
        // exists.
        facade.addEventListener(new PrimaryEventListener(facade));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // Resumes the update notifier when the view first appears; trackVisibility and onDestroy
        // pause or resume it afterwards.
        com.zaltatro.fanxing.notify.update.UpdateNotifier.getInstance().resume();
    }

    private void setupViews(View view) {
        // From KitKat on, the stub is sized to the status bar height so content starts below a
        // translucent status bar; when the height reads as 0 the translucent flag is cleared
        // instead, so the window lays out below the status bar itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View stub = view.findViewById(R.id.aae);
            int statusHeight = DisplayUtil.getStatusBarHeight(getActivity());
            if (statusHeight > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stub.getLayoutParams();
                params.height = statusHeight;
                stub.setLayoutParams(params);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        // The start tab comes from the shared ShortVideoSettings value, and both setCurrentItem
        // and selectTab receive it so the bar's position and its selection agree.
        currentIndex = ShortVideoSettings.homeTabIndex;
        contentContainer = view.findViewById(R.id.aac);
        divider = view.findViewById(R.id.en);
        tabBar = (FragmentTabBar) view.findViewById(R.id.aaf);

        tabBar.setOnMainTabClick(this);
        tabBar.setupTabBar(tabs);
        tabBar.setCurrentItem(currentIndex);
        tabBar.selectTab(currentIndex);

        searchButton = (ImageViewCompat) view.findViewById(R.id.eo);
        searchButton.setOnClickListener(this);

        // Index 0 or 2 sends false and any other index sends true; for example, starting on index
        // 1 sends true under host event 501, the same boolean flag that onTabClick sends for each
        // tab.
        boolean isScroll = true;
        if (currentIndex == 0) {
            isScroll = false;
        } else if (currentIndex == 2) {
            isScroll = false;
        }
        Bundle arguments = new Bundle();
        arguments.putBoolean("extra_key_boolean", isScroll);
        hostFacade.sendHostEvent(501, arguments);
    }

    private void dispatchVisibility(boolean visible) {
        // isViewCreated keeps this from running before setupViews has assigned the container and
        // views.
        if (isViewCreated) {
            setChildVisibility(visible);
            trackVisibility(visible);
            // While the tab with id 9 is current, true is sent again under event 501 on both
            // showing and hiding, matching what onTabClick sends for that tab.
            if (null != currentTab && currentTab.getId() == 9) {
                Bundle newArguments = new Bundle();
                newArguments.putBoolean("extra_key_boolean", true);
                hostFacade.sendHostEvent(501, newArguments);
            }
        }
    }

    @Override
    public void onVisible() {
        dispatchVisibility(true);
    }

    @Override
    public void onInvisible() {
        dispatchVisibility(false);
    }

    /**
     * Mirrors page visibility onto the notifier: resumed while shown, paused while hidden.
     */
    private void trackVisibility(boolean visible) {
        if (visible) {
            com.zaltatro.fanxing.notify.update.UpdateNotifier.getInstance().resume();
        } else {
            com.zaltatro.fanxing.notify.update.UpdateNotifier.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops anything still queued on the main-looper handler, then pauses the notifier that
        // onViewCreated resumed.
        if (null != handler)
            handler.removeCallbacksAndMessages(null);
        com.zaltatro.fanxing.notify.update.UpdateNotifier.getInstance().pause();
    }

    private void setChildVisibility(boolean visible) {
        if (null != contentContainer) {
            // Looks up the child by the same tag that switchTab builds from the container id and
            // position, so only the fragment for currentIndex receives the hint.
            Fragment currentFragment = getChildFragmentManager().findFragmentByTag(makeFragmentTag(contentContainer.getId(), currentIndex));
            if (null != currentFragment) {
                currentFragment.setUserVisibleHint(visible);
            }
        }
    }

    public void switchTab(View view, Class fragClass, int position) {
        if (null != searchButton) {
            // Position 1 gets its own search icon; every other position shares the second
            // drawable.
            if (position == 1) {
                searchButton.setImageResource(R.drawable.ar);
            } else {
                searchButton.setImageResource(R.drawable.afu);
            }
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        String tag = makeFragmentTag(view.getId(), position);
        // A child already added under this tag is only shown and marked visible; otherwise a new
        // fragClass instance gets its position in fragment_index and is added to the container, so
        // each position has at most one child.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (null != fragment) {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            Bundle arguments = new Bundle();
            arguments.putInt("fragment_index", position);
            fragment = Fragment.instantiate(getContext(), fragClass.getName(), arguments);
            transaction.add(view.getId(), fragment, tag);
        }

        // Every other child of the child manager is hidden and marked not visible; comparing tags
        // keeps a fragment found under the same tag shown.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (!f.getTag().equals(fragment.getTag())) {
                    transaction.hide(f);
                    f.setUserVisibleHint(false);
                }
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the host has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the login started from the follow tab
        if (requestCode == 6000) {
            // Request 6000 comes from onTabClick when the tab with id 8 was tapped while logged
            // out. On a logged-in OK result the refused switch happens here: index 0, that tab,
            // FollowPageFragment, plus the same 501 and 503 events and hidden divider as the
            // logged-in branch of onTabClick.
            if (LoginManager.isLoggedIn()) {
                if (resultCode == Activity.RESULT_OK) {
                    currentIndex = 0;
                    currentTab = (FragTabClassifyEntity) com.zaltatro.shortvideoapp.module.homepage.helper.HomeTabHelper.findById(tabs, 8);
                    switchTab(contentContainer, FollowPageFragment.class, currentIndex);
                    tabBar.applyEntityTheme(currentTab);
                    tabBar.selectEntity(currentTab);
                    //设置页面不可左右滑
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("extra_key_boolean", false);
                    hostFacade.sendHostEvent(501, arguments);
                    Bundle arguments12 = new Bundle();
                    arguments12.putInt("extra_key_int", 2);
                    hostFacade.sendHostEvent(503, arguments12);
                    divider.setVisibility(View.GONE);
                }
            } else {
                // Still logged out: if index 0 was selected, the bar moves to index 1, so
                // currentIndex 0 becomes 1 and both setCurrentItem and selectTab get 1; currentTab
                // stays unchanged.
                if (currentIndex == 0) {
                    currentIndex = 1;
                    tabBar.setCurrentItem(currentIndex);
                    tabBar.selectTab(currentIndex);
                }
            }
        }
    }

    @Override
    public boolean onTabClick(FragTabClassifyEntity maintab, int position) {
        // Clicking the already selected tab changes nothing and still returns true.
        if (currentTab == null || currentTab.getId() != maintab.getId()) {
            if (maintab.getId() == 8) {
                StatisticsUtil.onEvent("dk_focus_click");
                if (com.zaltatro.fanxing.notify.update.UpdateNotifier.getInstance().hasUpdate("sv_focus")) {
                    StatisticsUtil.onEvent("dk_focus_click_new_video");
                } else {
                    StatisticsUtil.onEvent("dk_focus_click_no_video");
                }
                // Logged out: login starts with request 6000, and returning false leaves
                // currentTab, currentIndex and the shown child unchanged until onActivityResult.
                if (!LoginManager.isLoggedIn()) {
                    PageLauncher.startLoginForResult(this, 6000);
                    return false;
                } else {
                    //设置页面不可左右滑
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("extra_key_boolean", false);
                    hostFacade.sendHostEvent(501, arguments);
                    Bundle arguments12 = new Bundle();
                    arguments12.putInt("extra_key_int", 2);
                    hostFacade.sendHostEvent(503, arguments12);
                    divider.setVisibility(View.GONE);
                }
            } else if (maintab.getId() == 9) {
                //设置页面可左右滑
                Bundle arguments = new Bundle();
                // Tab id 9 sends true under 501 and the value 1 under 503, and it is the only one
                // of the three handled ids that shows the divider.
                arguments.putBoolean("extra_key_boolean", true);
                hostFacade.sendHostEvent(501, arguments);
                Bundle arguments1 = new Bundle();
                arguments1.putInt("extra_key_int", 1);
                hostFacade.sendHostEvent(503, arguments1);
                divider.setVisibility(View.VISIBLE);
            } else if (maintab.getId() == 10) {
                //设置页面不可左右滑
                Bundle arguments = new Bundle();
                arguments.putBoolean("extra_key_boolean", false);
                hostFacade.sendHostEvent(501, arguments);
                Bundle arguments2 = new Bundle();
                arguments2.putInt("extra_key_int", 2);
                hostFacade.sendHostEvent(503, arguments2);
                // Tab id 10 records both statistics events and otherwise sends the same 501 and
                // 503 values as id 8.
                StatisticsUtil.onEvent("dk_topic_click");
                divider.setVisibility(View.GONE);
                StatisticsUtil.onEvent("dk_city_click");
            }
            // Any other tab id sends no host events and leaves the divider as it was; every
            // switching click updates the shared selection before switchTab uses the position.
            currentTab = maintab;
            currentIndex = position;
            switchTab(contentContainer, maintab.getFragClass(), position);
        }
        return true;
    }

    @Override
    public void onTabDoubleTap(FragTabClassifyEntity maintab) {
        // A double tap reaches the host only when the network is available, naming the tab's
        // fragment class under event 502; otherwise a toast is shown.
        if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
            ToastUtils.show(hostActivity, hostActivity.getResources().getString(R.string.a3o));
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("extra_key_string", maintab.getFragClass().getName());
            hostFacade.sendHostEvent(502, arguments);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search button is handled: it opens the search screen and records the click.
        if (view.getId() == R.id.eo) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SVSearchNewActivity.class);
            startActivity(intent);
            StatisticsUtil.onEvent("dk_home_search_click_success");
        }
    }

    /**
     * Registered on the facade in onCreate, so facade events can push a tab selection into this
     * fragment and query which index is selected.
     */
    public class PrimaryEventListener extends BaseFacadeListener implements PrimaryTabEvents {
        public PrimaryEventListener(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            switch (eventType) {
                case 506:
                    // A missing index defaults to 1, and selectTab runs only when it differs from
                    // currentIndex; for example, index 2 while on 1 selects tab 2, while 1 on 1 is
                    // ignored.
                    int index = params.getInt("extra_key_int", 1);
                    if (index != currentIndex) {
                        tabBar.selectTab(index);
                    }
                    break;
            }
        }

        @Override
        public boolean isSecondTabSelected() {
            return currentIndex == 1;
        }
    }

    /**
     * Facade listener type that adds the index-1 query answered by PrimaryEventListener.
     */
    public interface PrimaryTabEvents extends FacadeListener {
        boolean isSecondTabSelected();
    }
}
