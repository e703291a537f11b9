/*
 * Shows the recommended video feed in a pager page and connects it to the player. The activity's
 * PlayerFacade is prepared and listened to in onCreate, bound to the view in onViewCreated, and
 * told of visibility changes through event 106. A PlayerDelegate follows the lifecycle through
 * resume, pause, stop, release and destroy, while a PlayerViewHolder is kept registered with the
 * shared PlayerViewHolderManager. Facade event 7 sets the delegate's screen status and event 119
 * refreshes the feed when logged in. DurationTracker timings start and stop in pairs around
 * resume, pause and visibility changes.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.account.LoginManager;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.event.UiEvent;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.shortvideoapp.common.facade.BaseFacadeListener;
import com.zaltatro.shortvideoapp.common.facade.FacadeListener;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.common.facade.TopicPageHost;
import com.zaltatro.shortvideoapp.common.stats.DurationTracker;
import com.zaltatro.shortvideoapp.module.player.controller.PlayerController;
import com.zaltatro.shortvideoapp.module.player.controller.PlayerControllerListener;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.VideoListDelegate;
import com.zaltatro.shortvideoapp.module.player.holder.PlayerViewHolder;
import com.zaltatro.shortvideoapp.module.player.holder.PlayerViewHolderManager;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFacade;

import de.greenrobot.event.EventBus;

public class RecommendFragment extends BasePagerFragment implements PlayerControllerListener {
    private PlayerFacade playerFacade;
    private PlayerDelegate playerDelegate;
    private VideoListDelegate videoListView;
    private View rootView;
    private PlayerViewHolder playerViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity must implement TopicPageHost with a PlayerFacade as its facade, or these
        // casts throw; prepare runs before super.onCreate.
        TopicPageHost facadeHost = (TopicPageHost) getActivity();
        playerFacade = (PlayerFacade) facadeHost.getFacade();
        playerFacade.prepare();
        super.onCreate(savedInstanceState);
        // Registers with the shared PlayerController and makes this fragment its current listener;
        // onDestroy unregisters it.
        PlayerController.getInstance().register(this);
        PlayerController.getInstance().setCurrent(this);
        EventBus.getDefault().post(new UiEvent(10000, 5));
        playerFacade.addEventListener(new RecommendEventListener(playerFacade));
        // Each lifecycle method below checks this for null before forwarding, and refreshFeed adds
        // the list delegate to it.
        playerDelegate = new PlayerDelegate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so
        // onViewCreated binds that same view to the facade each time.
        if (null == rootView)
            rootView = inflater.inflate(R.layout.rq, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The facade is initialized and bound to the view before event 107 is dispatched.
        playerFacade.initialize();

        playerFacade.bindView(view);
        playerFacade.dispatchEvent(107, null);
        // A holder left from an earlier view is removed before the new one is added, so the
        // manager keeps one holder for this fragment.
        if (null != playerViewHolder)
            PlayerViewHolderManager.getInstance().remove(playerViewHolder);
        playerViewHolder = new PlayerViewHolder(view);
        PlayerViewHolderManager.getInstance().add(playerViewHolder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerController.getInstance().unregister(this);
        if (null != playerDelegate)
            playerDelegate.onDestroy();
        // Removes the holder added in onViewCreated; if no view was ever created, the field is
        // still null here.
        PlayerViewHolderManager.getInstance().remove(playerViewHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
        FxLogger.debug("SVVideoDelegate", "RecommendFragment onResume");
        // Timing runs only while the page is user-visible, and onPause checks the same hint, so
        // each start here pairs with a stop there.
        if (getUserVisibleHint()) {
            DurationTracker.start("dk_recommend_display_duration");
        }
        if (null != playerDelegate)
            playerDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        FxLogger.debug("SVVideoDelegate", "RecommendFragment onPause");
        if (getUserVisibleHint()) {
            DurationTracker.stop("dk_recommend_display_duration");
        }
        if (null != playerDelegate)
            playerDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != playerDelegate)
            playerDelegate.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the player is released with the view; the delegate itself is destroyed in
        // onDestroy.
        if (null != playerDelegate)
            playerDelegate.release();
    }

    @Override
    public void onControllerChanged(PlayerController controller) {

    }

    @Override
    public void onVisible() {
        reportVisibility(true);
    }

    @Override
    public void onInvisible() {
        reportVisibility(false);
    }

    private void reportVisibility(boolean visible) {
        FxLogger.debug("vis_log", "RecommendFragment isVisibleToUser = " + visible + " mAttach= " + isAttached);
        // Nothing is reported while detached. The facade gets the new visibility under event 106,
        // and both timers start on show and stop on hide; the display timer also follows onResume
        // and onPause.
        if (isAttached) {
            if (null != playerFacade) {
                Bundle arguments = new Bundle();
                arguments.putBoolean("extra_key_boolean", visible);
                playerFacade.dispatchEvent(106, arguments);
            }

            if (visible) {
                StatisticsUtil.onEvent("dk_recommend_display");
                DurationTracker.start("dk_recommend_display_duration");
                DurationTracker.start("dk_recommend_stop_duration");
            } else {
                DurationTracker.stop("dk_recommend_display_duration");
                DurationTracker.stop("dk_recommend_stop_duration");
            }
        }
    }

    private void refreshFeed() {
        // The list delegate is built on the first refresh only, attached to the facade and added
        // to the player delegate, so later refreshes reuse it.
        ensureListView();
        videoListView.refresh();
    }

    private void ensureListView() {
        if (null == videoListView) {
            videoListView = new VideoListDelegate(getActivity());
            videoListView.attachFacade(playerFacade);
            playerDelegate.addDelegate(videoListView);
        }
    }

    public class RecommendEventListener extends BaseFacadeListener implements RecommendEvents {
        private RecommendEventListener(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            switch (eventType) {
                case 7:
                    // The status defaults to 260 only when no params arrive; a Bundle without
                    // extra_key_int yields 0 from getInt.
                    int status = 260;
                    if (null != params)
                        status = params.getInt("extra_key_int");
                    if (null != playerDelegate)
                        playerDelegate.setScreenStatus(status);
                    break;
                case 119:
                    // Event 119 refreshes the feed for a logged-in user and otherwise opens login
                    // without refreshing.
                    if (LoginManager.isLoggedIn()) {
                        refreshFeed();
                    } else {
                        PageLauncher.startLogin(hostActivity);
                    }
                    break;
            }
        }
    }

    /**
     * Marker type with no members; the listener implements it only through its FacadeListener
     * parent.
     */
    private interface RecommendEvents extends FacadeListener {
    }
}
