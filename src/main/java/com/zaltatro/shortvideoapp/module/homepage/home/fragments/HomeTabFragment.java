/*
 * Hosts the home screen's tab bar and one child fragment per tab. All children are added to one
 * container when the view is created, and switching a tab hides the current child and shows the
 * chosen one. Tab descriptors come from HomeTabFactory: bar indexes are mapped to fragment indexes
 * by skipping publish entries (id 5), and a publish entry opens the recorder instead of switching.
 * Tab changes and clicks go to the hosting context as HostProvider events. A presenter registered
 * with the host handles incoming events that select a tab or drive a progress overlay. The
 * inflated view is held weakly after view destruction and reused while it is still reachable.
 */
package com.zaltatro.shortvideoapp.module.homepage.home.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.UploadViewImpl;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.utils.GlobalSettings;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.HomeTabFactory;
import com.zaltatro.shortvideoapp.module.homepage.home.SameStylePopManager;
import com.zaltatro.shortvideoapp.module.homepage.home.helper.HomeHelper;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgUpdateEvent;
import com.zaltatro.shortvideoapp.module.publish.PublishHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页各 Tab 的宿主 Fragment，在此统一调度内部 Fragment 的显示与隐藏
 */
public class HomeTabFragment extends BasePagerFragment implements FragmentTabBar.OnMainTabClickListener {
    /**
     * Weak, so the cached layout can be collected while the fragment has no view, in which case a
     * fresh one is inflated.
     */
    private WeakReference<View> cachedView;

    private FrameLayout contentLayout;
    private FragmentTabBar tabBar;
    /**
     * Drives the tab bar, while visibleTabs and fragments share indexes with each other.
     */
    private List<FragTabClassifyEntity> tabs ;
    private List<FragTabClassifyEntity> visibleTabs;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Starts at 0, so the first selectTab hides fragment 0 before showing the target.
     */
    private int currentIndex;

    /**
     * Stays null when the context is not a HostProvider, and onTabSwitched then returns early.
     */
    private HostProvider mainCallback;
    private Handler handler;
    private SeekBar seekBar;
    /**
     * Milliseconds. Set by event 508 and used to turn seek bar progress into a time label.
     */
    private long durationMs;
    private TextView currentTimeText;
    private TextView durationText;
    private RecordEntranceHelper authHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        tabs = HomeTabFactory.getHomeTabs();
        // Child fragments are built from visibleTabs but the bar is set up from tabs, so a bar
        // index past an entry with id 5 is mapped to its fragment (toFragmentIndex).
        visibleTabs = HomeTabFactory.removeTabById(tabs, 5);

        fragments.clear();
        for (FragTabClassifyEntity tab : visibleTabs) {
            Bundle bundle = new Bundle();
            // Only the mine tab (id 7) gets arguments, with the current user and mode 1. Every
            // other tab gets an empty bundle.
            if (tab.getId() == 7){
                bundle = SVMineHomeNestScrollFragment.createArguments(LoginSession.getUserId(), 1);
            }
            // Fragments are created here rather than in onCreateView, so they outlive view
            // recreation and initViews adds only those not yet added.
            Fragment f = Fragment.instantiate(getActivity(), tab.getFragClass().getName(),  bundle);
            fragments.add(f);
        }
        authHelper = new RecordEntranceHelper(getActivity());

        // Also stores the mine arguments on the id-7 entry of tabs, the list passed to the tab
        // bar.
        FragClassifyEntity fragClassifyEntity = HomeTabFactory.findClassifyById(tabs, 7);
        if (fragClassifyEntity != null) {
            fragClassifyEntity.setBundle(SVMineHomeNestScrollFragment.createArguments(LoginSession.getUserId(), 1));
        }

        // The assignment inside the condition sets mainCallback whenever the context is a
        // HostProvider, even if its host is null. The presenter is registered only when a host
        // exists.
        if (getContext() instanceof HostProvider && (mainCallback = (HostProvider) getContext()).getHost() != null) {
            Host host = mainCallback.getHost();
            host.addPresenter(new HomeTabReceiver(host));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view keeps its earlier state, and initViews still runs on it again.
        View view = (cachedView != null) ? cachedView.get() : null;
        if (view == null) {
            view = inflater.inflate(R.layout.jm, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views, child fragments and the initial tab are set up before the base class's
        // onViewCreated runs.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化View
     */
    private void initViews(View rootView) {

        contentLayout = (FrameLayout) rootView.findViewById(R.id.aaa);
        // 设置一个合理的ViewId
        contentLayout.setId(contentLayout.hashCode());

        // Adds every child fragment not yet added and hides each one right away, so selectTab only
        // has to switch visibility.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            if (!f.isAdded()) {
                ft.add(contentLayout.getId(), f);
            }
            ft.hide(f);
        }
        // Allows the commit after state has been saved, at the cost that the transaction can be
        // lost if the state is restored.
        ft.commitAllowingStateLoss();

        tabBar = (FragmentTabBar) rootView.findViewById(R.id.aab);
        // Gets the full tabs list, so bar indexes count any id-5 entry that has no fragment.
        tabBar.setupTabBar(tabs);
        tabBar.setOnMainTabClick(this);

        durationText = rootView.findViewById(R.id.yr);
        currentTimeText = rootView.findViewById(R.id.ys);
        seekBar = (SeekBar) rootView.findViewById(R.id.xq);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the SeekBar's own handling.
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is treated as a percentage. For example, progress 50 with durationMs
                // 120000 gives pos 60000 ms and a 60-second label. The product is computed as a
                // long because durationMs is a long.
                long pos = progress * durationMs / 100;
                long duration = pos / 1000;
                currentTimeText.setText(DeviceUtils.formatDuration(duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored index restores the last tab. selectTab uses it directly as a fragment index,
        // which matches the bar index only while no id-5 tab comes before it.
        tabBar.setCurrentItem(GlobalSettings.currentIndex);
        tabBar.selectTab(GlobalSettings.currentIndex);
        selectTab(GlobalSettings.currentIndex);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Caches only the first view, captured here while getView still returns it, and keeps it
        // for the next onCreateView.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<>(getView());
        }
    }

    @Override
    public void onPageShown() {
        if (viewAvailable) {
            // Passes page visibility on to the currently shown child, only while the view exists.
            Fragment f = fragments.get(currentIndex);
            if (f != null) {
                f.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public void onPageHidden() {
        if (viewAvailable) {
            Fragment f = fragments.get(currentIndex);
            if (f != null) {
                f.setUserVisibleHint(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (authHelper != null) {
            authHelper.release();
        }
        // Destroying the home host also closes any popup held by the shared SameStylePopManager.
        SameStylePopManager.getInstance().hidePopups();
    }

    @Override
    public boolean onMainTabClick(FragTabClassifyEntity tab, int index) {
        // The publish entry opens the recorder and returns false instead of true, with no tab
        // switch.
        if (tab.getId() == 5) {
            onPublishClicked();
            return false;
        }
        onTabSwitched(tab.getId(), toFragmentIndex(index));
        return true;
    }

    /**
     * Counts the id-5 entries before barIndex and subtracts them. For example, bar ids [4, 4, 5,
     * 3] at bar index 3 skip one entry and give fragment 2. The loop stops at tabs.size().
     */
    private int toFragmentIndex(int barIndex) {
        int skipped = 0;
        for (int i = 0; i < barIndex && i < tabs.size(); i++) {
            if (tabs.get(i).getId() == 5) {
                skipped++;
            }
        }
        return barIndex - skipped;
    }

    @Override
    public void reportTabClick(FragTabClassifyEntity tab) {
        if (tab != null && tab.getFragClass() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_string", tab.getFragClass().getName());
            // Event 502 carries the clicked tab's fragment class name, and this method expects
            // mainCallback to be set.
            mainCallback.onEvent(502, bundle);
        }
    }

    public void onTabSwitched(int categoryId, int position) {
        // Does nothing until both the host callback and the content view exist.
        if (mainCallback == null || contentLayout == null) return;
        selectTab(position);
        Bundle bundle = new Bundle();
        // Id 3 is the home tab. Every switch sends 501 telling the host whether home is showing.
        // For home, the same bundle is then reused for 506, so that event carries both the boolean
        // and the int 1.
        if(categoryId != 3) {
            bundle.putBoolean("extra_key_boolean", false);
            mainCallback.onEvent(501, bundle);
        }
        else {
            bundle.putBoolean("extra_key_boolean", true);
            mainCallback.onEvent(501, bundle);
            bundle.putInt("extra_key_int", 1);
            mainCallback.onEvent(506, bundle);

            // -1 means no value was stored. The helper dialog shows on every switch to home until
            // both age and gender are saved.
            int age = (int) SharedPrefsUtils.getValue(activity, "user_age", -1);
            int gender = (int) SharedPrefsUtils.getValue(activity, "user_gender", -1);
            if (age < 0 || gender < 0) {
                new HomeHelper(activity).show();
            }
        }
    }

    private void onPublishClicked() {
        // The recorder opens only when no upload is running; otherwise a toast asks the user to
        // wait.
        if(!VideoUploader.getInstance().isUploading()){
            authHelper.openRecordWithParams(1, null, null, null, 5697);
        }else
            ToastUtils2.show(activity, "尚有视频在上传中，请等上传完成后再试");
    }

    public void onEventMainThread(PublishHolder publishHolder) {
        if (publishHolder != null) {
            // Any non-null PublishHolder triggers binding, and bindUploadView decides whether
            // anything is done.
            bindUploadView();
        }
    }

    public void onEventMainThread(MsgUpdateEvent event) {
        // 更新消息入口的小红点
        RedDotManager.getInstance().updateMessageCenterRed(true);
    }

    /**
     * 绑定上传视图
     */
    public void bindUploadView() {
        // Binds only while the view exists and the uploader reports no ready view, so the upload
        // UI attaches once. The R.id.aa_ container must be a RelativeLayout.
        if (viewAvailable && !VideoUploader.getInstance().isViewReady()) {
            View view = getView();
            if (view != null) {
                VideoUploader.getInstance().setUploadView(
                        new UploadViewImpl((RelativeLayout) view.findViewById(R.id.aa_)));
            }
        }
    }


    /**
     * Hides the current child and shows the target in one transaction, while the visibility hints
     * change right away. Passing the current index hides and then shows the same child, leaving it
     * shown. An index outside fragments throws.
     */
    public void selectTab(int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Fragment f = fragments.get(currentIndex);
        f.setUserVisibleHint(false);
        ft.hide(f);

        Fragment cf = fragments.get(index);
        ft.show(cf);

        currentIndex = index;
        cf.setUserVisibleHint(true);

        ft.commitAllowingStateLoss();
    }

    /**
     * 首页消息响应
     *
     */
    public class HomeTabReceiver extends BasePresenter implements TabClickListener {

        public HomeTabReceiver(Host host) {
            super(host);
        }


        @Override
        public void onEvent(int eventId, Bundle data) {
            switch (eventId) {
                case 507:
                    if (tabBar != null) {
                        // Index 2 is used when the key is missing. Only the bar is told to select
                        // the tab. For index 2, event 506 is sent with the primary page index,
                        // which defaults to 1.
                        int position = data.getInt("extra_key_homepage_index", 2);
                        tabBar.selectTab(position);
                        if (position == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_key_int", data.getInt("extra_key_primary_page_index", 1));
                            mainCallback.onEvent(506, bundle);
                        }
                    }
                    break;
                case 508 :
                    // Shows the overlay, cancels any pending hide, then stores the duration and
                    // shows it as "/" plus the formatted time.
                    seekBar.setVisibility(View.VISIBLE);
                    durationText.setVisibility(View.VISIBLE);
                    currentTimeText.setVisibility(View.VISIBLE);
                    seekBar.removeCallbacks(hideSeekBarTask);
                    durationMs = data.getLong("seek_bar_duration");
                    long pos = data.getLong("seek_bar_pos");
                    // The position is cast to int and used as the bar progress. pos is declared
                    // here and reassigned in the later cases, because all cases share one scope.
                    seekBar.setProgress((int) pos);
                    String head = "/";
                    durationText.setText(head + DeviceUtils.formatDuration(durationMs / 1000));
                    break;
                case 509 :
                    // Cancelling the pending hide keeps the overlay visible while updates
                    // continue.
                    seekBar.removeCallbacks(hideSeekBarTask);
                    pos = data.getLong("seek_bar_pos");
                    seekBar.setProgress((int) pos);
                    break;
                case 510:
                    pos = data.getLong("seek_bar_pos");
                    seekBar.setProgress((int) pos);
                    // Hides the overlay after 300 ms. An event 508 or 509 that arrives in that
                    // window cancels the hide.
                    seekBar.postDelayed(hideSeekBarTask, 300);
                    break;
            }
        }
    }

    /**
     * Posted on the seek bar by event 510 and cleared by events 508 and 509. It hides all three
     * overlay views together.
     */
    Runnable hideSeekBarTask = new Runnable() {
        @Override
        public void run() {
            seekBar.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            currentTimeText.setVisibility(View.GONE);
        }
    };

    /**
     * A marker that adds no members to Presenter.
     */
    public interface TabClickListener extends Presenter {
    }
}
