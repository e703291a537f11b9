/*
 * Hosts a recommended-video player page built around a PlayerActivityPresenter that serves as its
 * event dispatcher. onCreate builds and prepares that presenter, attaches it to the activity's
 * host when one exists, registers with PlayControl while asking other members to stop, and adds a
 * PlayerEventListener to handle events 7 and 119. Each lifecycle callback after that is forwarded
 * to both the PlayerModuleManager and the presenter. Page visibility passes through
 * dispatchVisibility, which sends event 106 and starts or stops the display timers. The share
 * panel is created lazily the first time a logged-in event 119 arrives.
 */
package com.zaltatro.shortvideoapp.module.homepage.home.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.event.UiEvent;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.HostContext;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.common.util.DurationTimer;
import com.zaltatro.shortvideoapp.module.player.control.PlayControl;
import com.zaltatro.shortvideoapp.module.player.control.PlayMember;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerModuleManager;
import com.zaltatro.shortvideoapp.module.player.delegate.SharePanel;
import com.zaltatro.shortvideoapp.module.player.download.DownloadManager2;
import com.zaltatro.shortvideoapp.module.player.download.DownloadProgressPopup;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivityPresenter;

import de.greenrobot.event.EventBus;

public class RecommendFragment extends BasePagerFragment implements PlayMember
{
    /** 当前fragment显示的视图 */
    private View rootView;
    /**
     * Created in onCreate; later callbacks call it without a null check, so they depend on
     * onCreate having run first.
     */
    protected NetworkPresenter eventDispatcher;

    private DownloadProgressPopup downloadPopup;
    private SharePanel sharePanel;
    private PlayerModuleManager playerController;

    /**
     * Empty hook, called in onViewCreated after prepare and before bindView.
     */
    protected void setupData() {
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event)
    {
        // Returns false, leaving the key unhandled, for any key other than back or once the pref
        // "is_first_exit_short_video" is false; an unset pref counts as true.
        if (!(keyCode == KeyEvent.KEYCODE_BACK) ||
                !PrefsHelper.getBoolean("is_first_exit_short_video", true)) {
            return false;
        }
        //首次退出时拦截返回键，交给播放器事件处理
        eventDispatcher.onEvent(111, null);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A single-player flag is read from the arguments; with no arguments it stays false.
        boolean hasIntentInfo =false;
        Bundle bundle = getArguments();
        if (bundle !=null){
            hasIntentInfo = bundle.getBoolean("is_single_player");
        }
        // The presenter is built, flagged and prepared before super.onCreate runs, so it already
        // exists by the time the base class's onCreate executes.
        eventDispatcher = new PlayerActivityPresenter(getActivity());
        ((PlayerActivityPresenter)eventDispatcher).setFromIntent(hasIntentInfo);
        ((PlayerActivityPresenter)eventDispatcher).prepare();
        if (getActivity() instanceof HostProvider){
            ((HostProvider) getActivity()).getHost().addChild(eventDispatcher);
        }
        super.onCreate(savedInstanceState);
        PlayControl.getInstance().registerMember(this);
        // Registering first and then asking others to stop keeps this page as the active player
        // member.
        PlayControl.getInstance().askOthersStop(this);

        EventBus.getDefault().post(new UiEvent(10000, 5));
        // Attaching the listener to the presenter is what lets events 7 and 119 reach it.
        eventDispatcher.addChild(new PlayerEventListener(eventDispatcher));
        playerController = new PlayerModuleManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached, so a view recreated after onDestroyView reuses the same
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rq, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // prepare runs again for each new view, before setupData, bindView and event 107.
        eventDispatcher.prepare();
        setupData();
        eventDispatcher.bindView(view);
        eventDispatcher.onEvent(107, null);

        // The previous popup's listener is removed before a new popup is made for the new view, so
        // only one popup stays registered.
        if (downloadPopup != null) {
            DownloadManager2.getInstance().removeListener(downloadPopup);
        }
        downloadPopup = new DownloadProgressPopup(view);
        DownloadManager2.getInstance().addListener(downloadPopup);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        PlayControl.getInstance().unregisterMember(this);
        if (playerController != null) {
            playerController.onDestroy();
        }

        DownloadManager2.getInstance().removeListener(downloadPopup);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        FxLogger.debug("SVVideoDelegate", "RecommendFragment onResume");

        // The display timer starts on resume only when the page is marked visible to the user, and
        // onPause stops it under the same check.
        if (getUserVisibleHint()) {
            DurationTimer.start("dk_recommend_display_duration");
        }

        if (playerController != null) {
            playerController.onResume();
        }

        eventDispatcher.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        FxLogger.debug("SVVideoDelegate", "RecommendFragment onPause");
        if (getUserVisibleHint()) {
            DurationTimer.stopAndReport("dk_recommend_display_duration");
        }

        if (playerController != null) {
            playerController.onPause();
        }

        eventDispatcher.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerController != null) {
            playerController.onStop();
        }

        eventDispatcher.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (playerController != null) {
            playerController.onDestroyView();
        }

        eventDispatcher.onDestroyView();
    }

    @Override
    public void onAskStop(PlayControl playControl) {
    }

    /**
     * Does nothing until the fragment is attached. It sends the visibility flag as event 106, logs
     * "dk_recommend_display" when shown, and starts or stops both duration timers as a pair.
     */
    private void dispatchVisibility(boolean show) {
        FxLogger.debug("zgq", "RecommendFragment isVisibleToUser = " + show + " mAttach= " + attached);
        if (!attached) return;
        if (eventDispatcher != null) {
            eventDispatcher.setUserVisible(show);
            Bundle result = new Bundle();
            result.putBoolean("extra_key_boolean", show);
            eventDispatcher.onEvent(106, result);
        }
        if (show) {
            EventLogger.onEvent("dk_recommend_display");
            DurationTimer.start("dk_recommend_display_duration");
            DurationTimer.start("dk_recommend_stop_duration");
        } else {
            DurationTimer.stopAndReport("dk_recommend_display_duration");
            DurationTimer.stopAndReport("dk_recommend_stop_duration");
        }
    }

    @Override
    public void onPageShown() {
        dispatchVisibility(true);
    }

    @Override
    public void onPageHidden() {
        dispatchVisibility(false);
    }

    /**
     * resumePlayer shows the share panel every time, but initPlayer builds it and registers it
     * with the module manager only once.
     */
    private void resumePlayer() {
        initPlayer();
        sharePanel.show();
    }

    private void initPlayer() {
        if (sharePanel == null) {
            sharePanel = new SharePanel(getActivity());
            sharePanel.setController(eventDispatcher);
            playerController.addModule(sharePanel);
        }
    }

    private interface PlayerEventHandler extends Presenter{

    }

    public class PlayerEventListener extends BasePresenter implements PlayerEventHandler
    {
        private PlayerEventListener(HostContext context)
        {
            super(context);
        }

        @Override
        public void onEvent(int event, Bundle params)
        {
            switch (event) {
                case 7: {
                    // The default 260 applies only when params is null; a bundle without the key
                    // yields 0 from Bundle.getInt.
                    int fromId = 260;
                    if(params != null) {
                        fromId = params.getInt("extra_key_int");
                    }
                    if(playerController != null) {
                        playerController.onStatusCode(fromId);
                    }

                    break;
                }
                // When logged in, event 119 sets up and shows the share panel; otherwise it opens
                // the login page.
                case 119: {
                    if (LoginSession.isLoggedIn()) {
                        resumePlayer();
                    } else {
                        PageNavigator.openLogin(activity);
                    }
                }
            }
        }
    }
}
