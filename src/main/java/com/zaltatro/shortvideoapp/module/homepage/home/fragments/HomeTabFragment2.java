/*
 * Hosts a row of secondary tabs over a ViewPager whose pages are child fragments built from the
 * tab list that HomeTabFactory supplies. Swiping a page selects the matching tab in the bar.
 * Tapping a tab moves the pager through onTabSelected, and tapping the tab that is already
 * selected reports its fragment class to the host as event 502. On create it registers a
 * HomeEventListener with the host context, so host event 506 can also switch tabs. It also shows
 * an animated hint icon whose display is limited by a click count kept in prefs and by a config
 * switch, and it reacts to request code 6000 according to the login state.
 */
package com.zaltatro.shortvideoapp.module.homepage.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.fanxing.shortvideo.utils.GlobalSettings;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.HostContext;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.HomeTabFactory;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;

import java.util.List;

public class HomeTabFragment2 extends BasePagerFragment implements View.OnClickListener, FragmentTabBar.OnMainTabClickListener
{

    /**
     * Set only when the context implements HostProvider and null otherwise, which is why the
     * visibility and hint paths check it before sending events.
     */
    private HostProvider host;
    private FragmentTabBar tabBar;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Last tab accepted by onTabSelected, compared by id to detect a second tap on the same tab;
     * it starts as null, so the first tap always navigates.
     */
    private FragTabClassifyEntity selectedTab;
    private View overlayView;
    /**
     * Position of the current tab. It starts at GlobalSettings.maxItems in initViews and is then
     * updated by onTabSelected and onActivityResult.
     */
    private int selectedIndex;
    /**
     * Filled only once Fresco has delivered the final image, so it is still null if the hint is
     * clicked before loading finishes.
     */
    private Animatable hintAnimation;
    private Handler mainHandler;

    /**
     * One list drives both the adapter's page count and items and the tab bar's contents, so page
     * positions and tab indices match.
     */
    private List<FragTabClassifyEntity> tabs = HomeTabFactory.getSecondaryTabs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainHandler = new Handler(Looper.getMainLooper());
        Context context = getContext();
        // The listener is added to the host's tree only when the context is a HostProvider;
        // without one, event 506 never reaches this fragment.
        if(context instanceof HostProvider) {
            host = (HostProvider) context;
            HostContext hostContext = host.getHost();
            hostContext.addChild(new HomeEventListener(hostContext));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.jn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view)
    {
        // On KitKat and later, the title-bar spacer is sized to the status bar height; if that
        // height comes back as 0 or less, the translucent-status flag is cleared instead, so no
        // spacer is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View tilteBar = view.findViewById(R.id.aae);
            int height = DeviceUtils.getStatusBarHeightFromWindow(getActivity());
            if (height > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tilteBar.getLayoutParams();
                params.height = height;
                tilteBar.setLayoutParams(params);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        selectedIndex = GlobalSettings.maxItems;
        viewPager = (ViewPager) view.findViewById(R.id.aac);
        // The child fragment manager keeps the page fragments nested under this fragment's own
        // lifecycle.
        pagerAdapter = new TabPagerAdapter(activity, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the tab bar in step when the user swipes instead of tapping.
                tabBar.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        overlayView = view.findViewById(R.id.lb);
        tabBar = (FragmentTabBar) view.findViewById(R.id.aaf);
        tabBar.setOnMainTabClick(this);
        // The tab list is handed to the bar first, and the starting index is applied to it
        // afterwards.
        tabBar.setupTabBar(tabs);
        tabBar.setCurrentItem(selectedIndex);
        tabBar.selectTab(selectedIndex);

        view.findViewById(R.id.jy).setOnClickListener(this);
        view.findViewById(R.id.jz).setOnClickListener(this);

        // The hint is wired up only while the stored click count is below 3 and the config string
        // parses to true; Boolean.parseBoolean gives false for null or any text other than "true"
        // in any case. For example, after three hint clicks the count reads 3 and the hint stays
        // inert.
        int hintAnimationClick = (int) PrefsUtils.get(activity, "task_hint_anim_click", 0);
        String switchStr = FxConfigManager.getInstance().getString(ConfigKeys.firstTaskIconSwitch);
        boolean hintSwitch = Boolean.parseBoolean(switchStr);
        if(hintAnimationClick < 3 && hintSwitch) {
            View hintView = view.findViewById(R.id.a7c);
            hintView.setOnClickListener(this);
            // The Animatable arrives with the final image and is kept so a later click can stop
            // it; for a non-animated image it is null and nothing starts.
            FrescoImageLoader.loadResource((SimpleDraweeView) hintView, R.drawable.az, new com.facebook.drawee.controller.BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object info, Animatable anim) {
                    hintAnimation = anim;
                    if(anim != null) {
                        anim.start();
                    }
                }
            });
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.playPageWidgetExpose));
        }
    }

    @Override
    public void onPageShown()
    {
        // When the page becomes visible again, only the child fragment the adapter already holds
        // at the selected index gets a visible hint; nothing is created here.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getExistingFragment(selectedIndex);
            if(fragment != null) {
                fragment.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public void onPageHidden()
    {
        // Hiding this page sends event 106 to the host with the boolean extra set to false.
        if(host != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_boolean", false);
            host.onEvent(106, bundle);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // The null token removes every pending callback and message on this handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
        RedDotManager.getInstance().clearFocusRed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6000 is handled. If logged in with RESULT_OK, the index resets to 0,
        // the tab with id 8 is selected and themed when found, and host event 501 is sent. If not
        // logged in, a selection sitting at index 0 moves to index 1.
        if(requestCode == 6000) {
            if(LoginSession.isLoggedIn()) {
                if(resultCode == Activity.RESULT_OK) {
                    selectedIndex = 0;
                    selectedTab = (FragTabClassifyEntity) HomeTabFactory.findClassifyById(tabs, 8);
                    if(selectedTab != null) {
                        tabBar.selectEntity(selectedTab);
                        tabBar.applyEntityTheme(selectedTab);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_key_boolean", false);
                    host.onEvent(501, bundle);
                }
            } else {
                if(selectedIndex == 0) {
                    selectedIndex = 1;
                    tabBar.setCurrentItem(1);
                    tabBar.selectTab(selectedIndex);
                }
            }
        }
    }

    @Override
    public boolean onTabSelected(FragTabClassifyEntity tab, int index)
    {
        // A second tap on the current tab does not navigate. It forwards the tab's fragment class
        // name under "extra_key_string" as event 502 and reports the tap as handled.
        if(selectedTab != null && selectedTab.getId() == tab.getId()) {
            Bundle result = new Bundle();
            result.putString("extra_key_string", tab.getFragClass().getName());
            host.onEvent(502, result);
            return true;
        }
        // Smooth scroll; the pager listener then calls selectTab for the new position.
        viewPager.setCurrentItem(index, true);
        // Tab id 8 clears the "sv_focus" red-dot key and opens the login page when no session
        // exists. Tab id 9 reveals the overlay view.
        if(tab.getId() == 8) {
            RedDotManager.getInstance().removeRedKey("sv_focus");
            if (!LoginSession.isLoggedIn()) {
                PageNavigator.openLogin(activity);
            }
        } else if(tab.getId() == 9) {
            overlayView.setVisibility(View.VISIBLE);
        }
        // State is recorded after the side effects, so the next tap on this tab takes the repeat
        // branch.
        selectedTab = tab;
        selectedIndex = index;
        return true;
    }

    @Override
    public void onMainTabClick(FragTabClassifyEntity tab)
    {
        // Without a network connection the click only shows a toast; otherwise it sends the same
        // event 502 as a repeat tap.
        if(!NetworkUtil.isNetworkAvailable(activity)) {
            NetworkUtil.showNoNetworkToast();
            return;
        }
        Bundle result = new Bundle();
        result.putString("extra_key_string", tab.getFragClass().getName());
        host.onEvent(502, result);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.jy) {
            PageNavigator.openSearch(activity);
        } else if(view.getId() == R.id.jz) {
            PageNavigator.openMessageCenter(activity);
        } else if(view.getId() == R.id.a7c) {
            // A hint click sends event 507 with homepage index 3, hides and stops the hint, and
            // increments the stored click count by reading and rewriting it. The third click
            // brings the count to 3, which stops the hint from being set up on later views.
            if(host != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_homepage_index", 3);
                host.onEvent(507, bundle);
                view.setVisibility(View.GONE);
                if (hintAnimation != null) {
                    hintAnimation.stop();
                }
                int hintAnimationClick = (int) PrefsUtils.get(activity, "task_hint_anim_click", 0);
                PrefsUtils.put(activity, "task_hint_anim_click", hintAnimationClick + 1);
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.playPageWidgetClick));
            }
        }
    }

    public interface TabClickListener extends Presenter{

    }

    /**
     * Inner class, so its onEvent reads this fragment's selectedIndex and tabBar directly.
     */
    public class HomeEventListener extends BasePresenter implements TabClickListener {

        public HomeEventListener(HostContext context)
        {
            super(context);
        }

        @Override
        public void onEvent(int event, Bundle params)
        {
            if(event == 506) {
                // A missing index defaults to 1. The tab bar is asked to select the index only
                // when it differs from the current one, and selectedIndex itself is not changed
                // here.
                int index = params.getInt("extra_key_int", 1);
                if(index != selectedIndex) {
                    tabBar.selectTab(index);
                }
            }
        }
    }

    private class TabPagerAdapter extends VideoPagerAdapter {

        public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            FragClassifyEntity entity = tabs.get(position);
            // The position is written into the entity's own bundle before instantiation, so that
            // same bundle becomes the new fragment's arguments.
            entity.getBundle().putInt("fragment_index", position);
            Fragment fragment = Fragment.instantiate(activity, entity.getFragClass().getName(), entity.getBundle());
            return fragment;
        }

        @Override
        public int getCount()
        {
            return tabs.size();
        }
    }

}
