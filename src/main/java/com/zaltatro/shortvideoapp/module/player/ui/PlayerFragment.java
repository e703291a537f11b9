/*
 * One pager page of the player. It holds a PlayerModuleManager and forwards lifecycle, visibility,
 * data binding, selection, scroll position and activity results to it. setHost must run before
 * onCreate, because onCreate reads the opus from the PlaylistStore taken from the host, and
 * initModules passes playerHost to every module. onViewCreated wires taps and double taps on the
 * resize layout, binds the modules to views and then binds the opus. setVisibleToUser logs
 * exposure and, for the visible page, sends event 112 with the opus to the activity and publishes
 * the playlist to OpusPlaylist.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.core.widget.PlayerResizeLayout;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.delegate.LikePanel;
import com.zaltatro.shortvideoapp.module.player.delegate.OpusOperationPanel;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerCommentModule;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerFollowModule;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerLikeModule;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerModuleManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.net.CommentListState;
import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;

import java.util.ArrayList;

public class PlayerFragment extends BasePagerFragment {
    /**
     * 内容--播放器容器
     */
    private PlayerResizeLayout resizeLayout;
    /**
     * Created in onCreate; the null checks in the other callbacks cover calls made before that.
     */
    private PlayerModuleManager moduleManager;
    /**
     * Stays -1 until onCreate reads the index from the arguments.
     */
    private int pageIndex = -1;
    /**
     * 内容--数据容器
     */
    private PlaylistStore dataSource;
    /**
     * 内容--数据容器
     */
    private OpusInfo opusInfo;

    /**
     * Last value given to setVisibleToUser; bindOpus passes it on to the modules.
     */
    private boolean fullScreen;
    /**
     * Drives playback: the tap toggle, resetPlayback and the frame callbacks all go through it.
     */
    private PlayerLikeModule primaryModule;
    private PlayerCommentModule commentModule;
    private OpusOperationPanel prefetchModule;
    /**
     * Receives double-tap positions to show a like at that point.
     */
    private LikePanel gestureModule;

    private Host playerHost;

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks refused by the throttle return before any stat, event or log is sent.
            if (!ActionThrottle.tryAcquire2s()) {
                return;
            }
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.shareBtn));
            // Event 119 goes to the host before the share click is logged; the log needs an opus,
            // the event does not.
            playerHost.onEvent(119, null);
            if (opusInfo != null) {
                EventLogger.logEvent("dk_video_play_share_click"
                        , opusInfo.getId()
                        , ""
                        , OpusReportParams.buildFromOpus(opusInfo)
                );
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing. dataSource must already be set by setHost
            // when arguments are present.
            pageIndex = args.getInt("video.fragment.index");
            opusInfo = dataSource.getOpus(pageIndex);
        }
        if (dataSource != null) {
            // One CommentListState per page index; onDestroy unregisters it under the same index.
            dataSource.registerCallback(pageIndex, new CommentListState());
        }
        initModules();
    }

    /**
     * Runs after pageIndex is read, so the modules that take the index get the real page and not
     * -1.
     */
    private void initModules() {
        primaryModule = new PlayerLikeModule(getActivity(), playerHost);
        primaryModule.setPageIndex(pageIndex);
        prefetchModule = new OpusOperationPanel(getActivity(), playerHost);
        gestureModule = new LikePanel(getActivity(), playerHost);
        commentModule = new PlayerCommentModule(getActivity(), playerHost, pageIndex);
        moduleManager = new PlayerModuleManager();
        moduleManager.addModule(prefetchModule);
        moduleManager.addModule(gestureModule);
        moduleManager.addModule(primaryModule);
        moduleManager.addModule(commentModule);
        moduleManager.addModule(new PlayerFollowModule(getActivity(), playerHost, pageIndex));
    }

    @Override
    public void onResume() {
        super.onResume();
        FxLogger.logWithTag("PlayerFragment", "onResume mPageIndex -> " + pageIndex);
        if (moduleManager != null) {
            moduleManager.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        FxLogger.logWithTag("PlayerFragment", "onPause mPageIndex -> " + pageIndex);
        if (moduleManager != null) {
            moduleManager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FxLogger.logWithTag("PlayerFragment", "onStop mPageIndex -> " + pageIndex);
        if (moduleManager != null) {
            moduleManager.onStop();
        }
    }

    public void resetPlayback() {
        if (primaryModule != null) {
            primaryModule.stopPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FxLogger.logWithTag("PlayerFragment", "onDestroyView mPageIndex -> " + pageIndex);
        // Clears the listener before the view goes away, so the layout keeps no reference to this
        // page.
        if (resizeLayout != null) {
            resizeLayout.setOnResizeListener(null);
        }
        if (moduleManager != null) {
            moduleManager.onDestroyView();
        }
    }

    /**
     * Pager show and hide map to setVisibleToUser with fullScreen always false.
     */
    @Override
    public void onPageShown() {
        setVisibleToUser(true, false);
    }

    @Override
    public void onPageHidden() {
        setVisibleToUser(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FxLogger.logWithTag("PlayerFragment", "onDestroy mPageIndex -> " + pageIndex);
        if (moduleManager != null) {
            moduleManager.onDestroy();
        }
        if (dataSource != null) {
            dataSource.unregisterCallback(pageIndex);
        }
    }

    /**
     * The page only counts as visible when the host is also active. With visibleToUser true but an
     * inactive host, userVisible is false, so no exposure or event 112 is sent and the modules are
     * told the page is hidden.
     */
    public void setVisibleToUser(boolean visibleToUser, boolean fullScreen) {
        if (playerHost == null) {
            return;
        }
        userVisible = visibleToUser && playerHost.isActive();
        this.fullScreen = fullScreen;

        // viewCreated keeps exposure logging and the network toast from firing before the view
        // exists.
        if (userVisible && viewCreated) {
            // 统计曝光
            if (!fullScreen &&
                    !NetworkUtil.isNetworkAvailable(AppManager.getApplication())) {
                // The no-network toast appears only outside full screen and only when no network
                // is available.
                NetworkUtil.showNoNetworkToast();
            }

            if (opusInfo != null) {
                EventLogger.logEvent("dk_home_recommend_exposure",
                        opusInfo.id,
                        pageIndex + "");
            }
        }
        if (moduleManager != null) {
            // Modules always get the computed flags, even when the view is not yet created and
            // exposure was skipped.
            moduleManager.setVisibleToUser(userVisible, fullScreen);
        }
        if (activity instanceof HostProvider) {
            if (userVisible) {//设置当前作品
                Bundle event = new Bundle();
                event.putParcelable("extra_key_object", opusInfo);
                ((HostProvider) activity).onEvent(112, event);
                // Makes the shared OpusPlaylist mirror this store's list and current index
                // whenever a page becomes visible.
                ArrayList<OpusInfo> opusList = dataSource.getOpusList();
                OpusPlaylist.getInstance().setOpusList(opusList);
                OpusPlaylist.getInstance().setCurrentIndex(dataSource.getCurrentIndex());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o5, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        FxLogger.logWithTag("PlayerFragment", "onViewCreated mPageIndex -> " + pageIndex);
        resizeLayout = (PlayerResizeLayout) view.findViewById(R.id.aqb);
        resizeLayout.setPlayerTouchListener(new PlayerResizeLayout.TouchListener() {
            @Override
            public void onSizeChanged(int viewWidth, int viewHeight) {

            }

            @Override
            public void onPressDown(float fraction, float fraction1) {

            }

            @Override
            public void onSingleTap(final float fraction, final float fraction1) {
                // A tap in the center band schedules a play/pause toggle 200 ms later, first
                // removing any pending toggle so only one is queued.
                if (isTapNearCenter(fraction, fraction1)) {
                    resizeLayout.removeCallbacks(toggleRunnable);
                    resizeLayout.postDelayed(toggleRunnable, 200);
                }
            }

            private boolean isTapNearCenter(float fraction, float fraction1) {
                // The arguments are compared with pixel sizes. On a 1920x1080 display, y must lie
                // within 480 of 768 (288 to 1248), and x within 864 of 540, which every x from 0
                // to 1080 satisfies.
                int h = DeviceUtils.getDisplayHeight(activity);
                int w = DeviceUtils.getDisplayWidth(activity);
                return Math.abs(h / 5 * 2 - fraction1) < h / 4 && Math.abs(w / 2 - fraction) < w / 10 * 8;
            }

            @Override
            public void onScrollStart(float fraction, float fraction1) {

            }

            @Override
            public void onDoubleTapDown(float x, float y) {
                if (gestureModule != null) {
                    gestureModule.likeAt(x, y, false);
                    // Cancels a toggle queued by the first tap, so a double tap likes without also
                    // pausing or resuming.
                    resizeLayout.removeCallbacks(toggleRunnable);
                }
            }

            @Override
            public void onLongPressMove(float fraction, float fraction1) {

            }

            @Override
            public void onTouchRelease() {

            }

            Runnable toggleRunnable = new Runnable() {
                @Override
                public void run() {
                    if (primaryModule != null) {
                        if(primaryModule.isPlayerPlaying()){
                            primaryModule.pausePlay();
                        }else{
                            primaryModule.startPlay();
                        }

                    }
                }
            };

        });

        resizeLayout.setSinglePlayer(dataSource.isLoading());

        View top = resizeLayout.findViewById(R.id.aqc);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top.getLayoutParams();
        // Pushes the top bar down by the status bar height so it is not covered.
        lp.topMargin = DeviceUtils.getStatusBarHeightFromWindow(getActivity());
        top.setLayoutParams(lp);
        // Two different views open the same throttled share flow.
        resizeLayout.findViewById(R.id.o2).setOnClickListener(shareClickListener);
        resizeLayout.findViewById(R.id.ar6).setOnClickListener(shareClickListener);
        

        // Views are bound before bindOpus, so modules have their views when data arrives.
        moduleManager.bindView(resizeLayout);

        // Without an opus the method returns before bindOpus and before the base class's
        // onViewCreated.
        if (opusInfo == null) {
            return;
        }
        bindOpus(opusInfo, true);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A null opus is ignored. isInit is true only for the call from onViewCreated.
     */
    public void bindOpus(OpusInfo opusInfo, boolean isInit) {
        if (opusInfo == null) {
            return;
        }
        if (moduleManager != null) {
            moduleManager.bindData(opusInfo, fullScreen, isInit);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (moduleManager != null) {
            moduleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setPageSelected(boolean selected) {
        if (moduleManager != null) {
            moduleManager.setPageSelected(selected);
        }
        if (!selected && userVisible && !hidden) {
            NetworkUtil.showNoNetworkToast();
        }
    }

    public void onScrollPosition(int position) {
        if (moduleManager != null) {
            moduleManager.onScrollPosition(position);
        }
    }

    /**
     * Must be called before onCreate; the PlaylistStore is looked up from the host once and kept.
     */
    public void setHost(Host host) {
        playerHost = host;
        dataSource = host.getService(PlaylistStore.class);
    }

    /**
     * Both frame callbacks pause playback; neither one resumes it.
     */
    @Override
    public void onFrameReady() {
        if (primaryModule != null) {
            primaryModule.pausePlay();
        }
    }

    @Override
    public void onFrameStop() {
        if (primaryModule != null) {
            primaryModule.pausePlay();
        }

    }

    public void onPageIndexChanged(int currentIndex) {
    }
    
}
