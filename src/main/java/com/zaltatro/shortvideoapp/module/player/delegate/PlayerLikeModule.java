/*
 * Drives one short-video page: it binds a player view, a cover image, a loading bar, a progress
 * bar and a quiz entry button, opens the current OpusInfo's play URL and starts, pauses or stops
 * playback as the page's lifecycle, visibility and selection change. Player callbacks arrive
 * through playerListener and surfaceListener, which openPlayer attaches before each new source and
 * onDestroy detaches; they route to private handlers that switch the loading bar and cover through
 * handler messages. Play time builds up on the OpusInfo between markPlayStart and
 * accumulatePlayDuration, and reportPlayStop turns it into event logs, a view report request and
 * time-lock consumption. initViews must run before any playback method, because it finds the views
 * and creates the ApmParamsBuilder objects that the listeners write into.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;

import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.report.ErrorReporter;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.helper.DecodeModeHelper;
import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.protocol.ApmDataConstants;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.PageNames;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.guide.GuideQueue;
import com.zaltatro.fanxing.modul.setting.TimeLockHelper;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskSoundPlayer;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;
import com.zaltatro.shortvideoapp.module.player.event.IntValue;
import com.zaltatro.shortvideoapp.module.player.event.Placeholder;
import com.zaltatro.shortvideoapp.module.player.event.StringValue;
import com.zaltatro.shortvideoapp.module.player.helper.ApmParamsBuilder;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.SVPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on BasePage for pageVisible, pageIndex, opusInfo, hostContext, pageView, handler and
 * isPaused; the message codes it sends to its handler come back through handleMessage and
 * handleExtraMessage below.
 */
public class PlayerLikeModule extends BasePage implements View.OnClickListener {

    private SeekBar progressBar;
    private View seekHintIcon;
    private View seekHintText;
    private View quizEntryView;  // 答题入口按钮
    /**
     * Only onPlayerCompletion sets this, and nothing here clears it, so the automatic quiz popup
     * can appear at most once per module; the entry button still calls showQuiz directly.
     */
    private boolean questionPopupShown;  // 答题弹窗是否已显示

    private View pauseOverlay;
    /**
     * startPlay refuses to run while this is empty, and callers clear it before openPlayer to drop
     * the old source; openPlayer refills it from opusInfo.
     */
    private String currentUrl = "";  //当前播放的地址
    private SVPlayerView playerView;
    /**
     * True from initViews until onDestroy; onResume, onPause and onVisibilityChanged skip all
     * playback work while it is false.
     */
    private boolean viewAttached = false;
    private boolean pendingShow;
    private SVResizeImageView coverImageView;
    private boolean reopenPending = false;  //重开需要设置的标志,当隐藏时打开了另一个mv,需要设置此标记位，再回来时强制重新打开mv
    /**
     * Starts from DecodeModeHelper and is switched to false for good after error type 20, so every
     * later open in this module uses software decoding.
     */
    private boolean useHardware;
    /**
     * Incremented in handleError and not reset here, so error types 1, 4 and 10 get three reopens
     * in total: the check passes at 0, 1 and 2.
     */
    private int retryCount = 0;  //出错之后重试次数


    private View loadingBar;
    private boolean loadingFinished=true;  //是否已经播完一轮右滑动条
    private ApmParamsBuilder playParams;  //上报参数
    private ApmParamsBuilder networkBufferParams;  //因为网络卡顿缓冲次数
    private ApmParamsBuilder fileBufferParams;  //因为文件读写卡顿缓冲次数
    private long durationMs;  // 视频时长
    private boolean firstFrameRendered;
    private int bufferType;
    /**
     * Only surface destruction acts: it brings the cover image back so the page does not show an
     * empty player area while there is no surface.
     */
    private final IPlayerView.ISurfaceUpdateListener surfaceListener = new IPlayerView.ISurfaceUpdateListener() {
        @Override
        public void onSurfaceAvailable() {

        }

        @Override
        public void onSurfaceUpdate() {

        }

        @Override
        public void onSurfaceDestory() {
            setCoverVisible(true);
            if (opusInfo != null)
                FxLogger.debug("SVVideoDelegate", "---onSurfaceDestory link -> " + opusInfo.getPlayUrl() + " mPlayerView = " + playerView);
        }
    };

    /**
     * Refreshed on every openPlayer from the dk_sv_pre_download_enable config value; true only
     * when that value is 1, which is also the default.
     */
    private boolean preDownloadEnabled = true;

    private ScaleAnimation zoomInAnimation;
    private ScaleAnimation zoomOutAnimation;

    private boolean statReported = false; //本次播放统计是否已经上报
    private boolean completed = false; //本次播放是否已经结束

    private int fileBufferCount = 0; //本次播放文件下载缓冲次数总和
    private int networkBufferCount = 0; //本次播放网络下载缓冲次数总和
    private int pendingCount = 0;
    private int playCount = 0;

    /**
     * Cleared when a preload event opens the player, so onPlayerPrepared prepares the video
     * without starting it; any visibility change sets it back to true.
     */
    private boolean autoPlayAllowed = true;

    /**
     * Negative means no rate is known; reportPlayStop adds file_rate to the play parameters only
     * when this is zero or more.
     */
    private float fileRate = -1;

    private final IMediaPlayerListener playerListener = new IMediaPlayerListener() {
        @Override
        public void onFirstFrameDemux(IVideoPlayer mediaPlayer) {
            // Closes the loadtime span of playParams at the first demuxed frame, before rendering;
            // onFirstFrameRender closes the separate datetime span.
            playParams.markEnd("loadtime");
        }

        @Override
        public void onSeekComplete(IVideoPlayer mediaPlayer) {
        }

        @Override
        public void onStopped(IVideoPlayer mediaPlayer) {
        }

        @Override
        public void onBufferingStart(IVideoPlayer mediaPlayer, int bufType, int bufLength) {
            // Loading is shown for every buffering start; the VIDEO_BUFF timing starts only for
            // type 1 with a nonzero length, while onBufferingEnd closes it for any type 1 end.
            handleBufferingStart(bufType, bufLength);
            if (bufLength != 0 && bufType == 1) {
                ApmRecorder.getInstance().recordStart(ApmDataConstants.VIDEO_BUFF, -2L);
            }
        }

        @Override
        public void onBufferingEnd(IVideoPlayer mediaPlayer, int bufType) {
            // Any buffering end hides the loading bar, whatever the type.
            setLoadingVisible(false);
            if (bufType == 1) {
                ApmRecorder.getInstance().recordEnd(ApmDataConstants.VIDEO_BUFF, -2L);
            }
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer mediaPlayer, int percent) {
        }

        @Override
        public void onInfo(IVideoPlayer MediaPlayer, int type, int info) {
            FxLogger.debug("SVVideoDelegate", "onInfo mPageIndex -> " + pageIndex + " what -> " + type + " extra -> " + info);
            onInfoChanged(type, info);
        }

        @Override
        public void onCompletion(IVideoPlayer mediaPlayer) {
            FxLogger.debug("SVVideoDelegate", "PlayController->onCompletion mPageIndex -> " + pageIndex);
            onPlayerCompletion();
        }

        @Override
        public void onPrepared(IVideoPlayer mediaPlayer) {
            FxLogger.debug("SVVideoDelegate", "onPrepared mIsPageVisible -> " + pageVisible + " isPause -> " + isPaused() + " mPageIndex -> " + pageIndex);
            if (mediaPlayer != null) {
                // Kept for later use: reportVideoPlayed refuses to report while it is 0, the time
                // lock consumes it per replay, and onPlayTick compares the position against half
                // of it.
                durationMs = mediaPlayer.getDuration();
            }
            playParams.addParam("para1", "" + PlatformDetector.detectPlatform(mediaPlayer));
            onPlayerPrepared();
            // Removing before posting keeps a single one-second progress loop even when the player
            // is prepared again after a reopen or retry.
            playerView.removeCallbacks(progressUpdater);
            playerView.post(progressUpdater);
            TimeLockHelper.checkTimeLock();
        }

        @Override
        public boolean onError(IVideoPlayer mediaPlayer, int type, int info) {
            FxLogger.debug("SVVideoDelegate", "onError what -> " + type + " mPageIndex -> " + pageIndex);


            // Every error is reported against VIDEO_FIRST_FRAME before deciding whether a retry
            // can absorb it.
            ErrorReporter.report(ApmDataConstants.VIDEO_FIRST_FRAME, "what", info, true);

            // A retry returns true to the player; only unhandled errors post the failure toast
            // through playerView's queue and return false.
            boolean handled = handleError(type, info);
            if (handled)
                return true;

            playerView.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getContext(), "抱歉，视频加载失败，请您先欣赏其他视频");
                }
            });

            return false;
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer mediaPlayer) {
            FxLogger.debug("SVVideoDelegate", "OnFirstFrameRender mPageIndex -> " + pageIndex);
            // Ends the VIDEO_FIRST_FRAME timing that setPlayerSource started just before
            // prepareAsync.
            ApmRecorder.getInstance().recordEnd(ApmDataConstants.VIDEO_FIRST_FRAME, -2L);
            firstFrameRendered = true;
            playParams.markEnd("datetime");
            // firstFrameRendered must be true before reportPlayStop will add the buffering count
            // and file rate.
            onRendered();
        }
    };

    private final PlaylistStore playlistStore;

    /**
     * The tag_start_play step registered with GuideQueue advances the guide and then tries
     * startPlay, which inside MainFrameActivity refuses to play until the guide has finished.
     */
    public PlayerLikeModule(Activity context, Host host) {
        super(context);
        playlistStore = host.getService(PlaylistStore.class);
        useHardware = DecodeModeHelper.isDecodeMode();
        GuideQueue.addTag("tag_start_play", new Runnable() {
            @Override
            public void run() {
                GuideQueue.advance();
                startPlay();
            }
        });
    }

    /**
     * bufType 0 is counted as network buffering and bufType 1 as file buffering; other types only
     * show the loading bar. Zero-length buffering and anything after completion or after the stats
     * were reported is not counted.
     */
    private void handleBufferingStart(int bufType, int bufLength) {
        bufferType = bufType;
        setLoadingVisible(true);
        if (completed || statReported || bufLength == 0) { // 本轮视频已经播放完成或统计已经上报，过滤卡顿
            return;
        }
        if (bufType == 0) {
            ++networkBufferCount;
            networkBufferParams.markStart("buf_time");
        } else if (bufType == 1) {
            ++fileBufferCount;
            fileBufferParams.markStart("buf_time");
        }
        FxLogger.debug("SVVideoDelegate", "apmVideoLoadingBlock BUFFERING_START bufType = " + bufLength);
    }


    @Override
    public void initViews(View root) {
        super.initViews(root);
        initAnimations();
        coverImageView = (SVResizeImageView) root.findViewById(R.id.aqj);
        loadingBar = root.findViewById(R.id.aru);
        // The full width the loading bar grows to during each animation sweep.
        loadingFullWidth = DeviceUtils.getScreenWidth(getContext());
        progressBar = (SeekBar) root.findViewById(R.id.yp);
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //重写onTouch内的代码，就可以禁止拖动了。
                return false;
            }

        });
        seekHintIcon = pageView.findViewById(R.id.aqd);

        seekHintText = pageView.findViewById(R.id.arj);

        // 初始化答题入口按钮
        quizEntryView = root.findViewById(R.id.gt);
        quizEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizPlayTestIconClick));
                showQuiz();
            }
        });

        // Dragging across this area seeks by screen position as a percentage: with rawX 540 on a
        // 1080-pixel display the progress is 50, and a 60000 ms video seeks to 30000 ms. Events
        // 508, 509 and 510 go to a HostProvider host at down, move and up.
        root.findViewById(R.id.yq).setOnTouchListener(new View.OnTouchListener() {
            final Bundle seekBundle = new Bundle();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Offline, the touch is not consumed, so no later events of the gesture reach
                    // this listener and no seek happens.
                    if (!NetworkUtil.isNetworkAvailable(v.getContext()))
                        return false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Videos shorter than 15000 ms reject the gesture at ACTION_DOWN,
                            // which also stops the rest of it from arriving here.
                            if (playerView.getPlayDurationMs() < 15*1000)
                                return false;
                            // Stops the parent from taking over the gesture while the user is
                            // seeking.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (hostContext instanceof HostProvider) {
                                seekBundle.putLong("seek_bar_duration", playerView.getPlayDurationMs());
                                // At ACTION_DOWN the reported position is the progress bar's
                                // current percentage, not the touch point.
                                seekBundle.putLong("seek_bar_pos", progressBar.getProgress());
                                ((HostProvider) hostContext).onEvent(508, seekBundle);
                            }
                            // The seek hints stay hidden during the drag; removing
                            // hideSeekHintTask cancels a restore still pending from an earlier
                            // drag.
                            seekHintText.setVisibility(View.INVISIBLE);
                            seekHintIcon.setVisibility(View.INVISIBLE);
                            handler.removeCallbacks(hideSeekHintTask);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (hostContext instanceof HostProvider) {
                                int progress = (int) ((event.getRawX() * 100) / DeviceUtils.getDisplayWidth(hostContext));
                                seekBundle.putLong("seek_bar_pos", progress);
                                ((HostProvider) hostContext).onEvent(509, seekBundle);
                            }
                            handler.removeCallbacks(hideSeekHintTask);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            int progress = (int) ((event.getRawX() * 100) / DeviceUtils.getDisplayWidth(hostContext));
                            int seekMs = (int) (playerView.getPlayDurationMs() * progress / 100);
                            // A paused video is restarted before the seek, so the seek lands in a
                            // playing video.
                            if (playerView.isPausing())
                                startPlay();
                            playerView.seekTo(seekMs, 1);
                            if (hostContext instanceof HostProvider)
                                ((HostProvider) hostContext).onEvent(510, seekBundle);
                            // The hints come back 500 ms after the finger lifts.
                            handler.postDelayed(hideSeekHintTask, 500);
                            break;
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception thrown while handling the touch leaves the event unconsumed.
                return false;
            }
        });
        playerView = (SVPlayerView) root.findViewById(R.id.aqi);
        pauseOverlay = root.findViewById(R.id.r4);
        viewAttached = true;
        pendingShow = false;
        firstFrameRendered = false;
        playParams = new ApmParamsBuilder(); //视频播放情况上报参数
        networkBufferParams = new ApmParamsBuilder();//视频播放卡顿（网络）上报参数
        fileBufferParams = new ApmParamsBuilder();//视频播放卡顿（文件）上报参数
        observeLayout();
    }

    /**
     * Makes both seek hint views visible again; runs 500 ms after a drag ends and directly from
     * onPause.
     */
    Runnable hideSeekHintTask = new Runnable() {
        @Override
        public void run() {
            seekHintText.setVisibility(View.VISIBLE);
            seekHintIcon.setVisibility(View.VISIBLE);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initAnimations() {
        // Grows from 30% to full size and shrinks from full size to 10%, both pivoting on the
        // right edge at half height over 300 ms; only the growing one keeps its final state.
        zoomInAnimation = new ScaleAnimation(.3f, 1.f, .3f, 1.f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomInAnimation.setDuration(300);
        zoomInAnimation.setFillAfter(true);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOutAnimation = new ScaleAnimation(1f, .1f, 1f, .1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomOutAnimation.setDuration(300);
    }


    /**
     * Waits for the first layout pass that gives playerView a nonzero width, removes itself so it
     * acts once, and passes the measured size to the player and to the cover, the latter with a
     * 9:16 source ratio.
     */
    private void observeLayout(){
        if (playerView != null && containerDimen != null) {
            FxLogger.debug("SVVideoDelegate", " PlayerViewContainerDimen =" + Arrays.toString(containerDimen));
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (playerView.getWidth() > 0) {
                        playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        playerView.setContainerDimen(3, playerView.getWidth(), playerView.getHeight());
                        coverImageView.updateLayoutSize(3, playerView.getWidth(), playerView.getHeight(), 9, 16);
                        playerView.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Filled when the object is built from the real screen size; observeLayout only registers its
     * listener when this is non-null, though the size it applies comes from the measured player
     * view.
     */
    private int[] containerDimen = DeviceUtils.getRealScreenSize(getContext());

    @Override
    public void onResume() {
        super.onResume();
        FxLogger.debug("SVVideoDelegate", "onResume  mPageIndex -> " + pageIndex);
        // A page that was hidden while another host opened a video reopens from scratch; otherwise
        // playback resumes and a new play-time span starts.
        if (pageVisible && viewAttached) {//viewAttached,destroy后,viewAttached是false,不再执行下列打开播放代码
            if (reopenPending) {
                FxLogger.debug("SVVideoDelegate", "onResume open play");
                currentUrl = "";  //置空，再次打开
                openPlayer();
                reopenPending = false;
            } else {
                FxLogger.debug("SVVideoDelegate", "onResume start play");
                startPlay();
                markPlayStart();  // 下次onPause统计
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FxLogger.debug("SVVideoDelegate", "onPause  mPageIndex -> " + pageIndex);
        if (pageVisible && viewAttached) {//viewAttached,destroy后,viewAttached是false,不再执行重复的统计上报代码
            pausePlay();
            reportPlayStop();
        }
        if (hostContext instanceof HostProvider) {
            hideSeekHintTask.run();
            ((HostProvider) hostContext).onEvent(510, new Bundle());
        }

        TaskSoundPlayer.getInstance().stopAndReset();

    }

    /**
     * The first rendered frame ends both the loading bar and the cover, through the same message
     * path the rest of the class uses.
     */
    private void onRendered() {
        FxLogger.debug("SVVideoDelegate", "PlayerListener onRendered mPageIndex -> " + pageIndex);
        setLoadingVisible(false);
        setCoverVisible(false);
    }

    @Override
    public void onDestroy() {
        FxLogger.debug("SVVideoDelegate", "onDestroy  mPageIndex -> " + pageIndex);
        // Clearing viewAttached and pageVisible first makes later lifecycle and visibility
        // callbacks skip their playback work; the listeners are cleared before stopPlay runs.
        viewAttached = false;
        pageVisible = false;
        if (coverImageView != null)
            coverImageView.setVisibility(View.VISIBLE);
        detachPlayerListeners();
        stopLoadingAnimation();
        stopPlay();
        super.onDestroy();
    }

    /**
     * Each open reads the play URL from opusInfo again, stops the old playback, attaches the
     * listeners, shows loading, resets the per-play report flags and then hands the URL to
     * setPlayerSource.
     */
    private void openPlayer() {
        if (isNotReady()) {
            return;
        }
        currentUrl = opusInfo.getPlayUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        playParams.addParam("userdefined", currentUrl);  //用来上报视频地址
        FxLogger.debug("SVVideoDelegate", "open player link -> " + currentUrl);
        // Stopping first also brings the cover back until the new source renders its first frame.
        stopPlay();
        attachPlayerListeners();
        // Message 102 makes handleMessage show the loading bar and start its animation straight
        // away.
        handler.sendEmptyMessage(102);
        statReported = false; //打开本播放状态下，统计还没上报
        completed = false; //打开本播放状态下，播放还没结束
        preDownloadEnabled = DkConfigHelper.getInt("dk_sv_pre_download_enable", 1) == 1;
        setPlayerSource(currentUrl);
    }


    @Override
    public boolean isNotReady() {
        return isHostInvalid() || opusInfo == null || playerView == null;

    }

    /**
     * Builds a DataSource from the URL, the video id and the current decode mode, creates the
     * cache directory if it does not exist, then prepares asynchronously; onPrepared in
     * playerListener continues from there.
     */
    public void setPlayerSource(String source) {

        if (playerView == null || opusInfo == null)
            return;

        FxLogger.debug("SVVideoDelegate", "---setPlayerSource: mPageIndex -> " + pageIndex + " source -> " + source);
        DataSource dataSource = new DataSource();
        dataSource.setPath(source);
        File cacheDir = new File(AppConfig.svCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        dataSource.setVideoId(opusInfo.id);
        dataSource.setUseHardware(useHardware);
        playerView.setDataSource(hostContext.getApplicationContext(), dataSource);
        // First-frame timing starts right before prepareAsync and is ended in onFirstFrameRender.
        ApmRecorder.getInstance().recordStart(ApmDataConstants.VIDEO_FIRST_FRAME, -2L);
        playerView.prepareAsync();
    }

    /**
     * The pause overlay is shown only when there is a player to pause.
     */
    public void pausePlay() {
        if (playerView != null) {
            FxLogger.debug("SVVideoDelegate", "---pausePlay");
            playerView.pausePlay();
            pauseOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * @return true if play executed, otherwise false
     */
    public boolean startPlay() {
        // Playback starts only with a player, a URL, an unpaused and visible page, a finished
        // guide when hosted by MainFrameActivity, and no active QuestionManager callback; a false
        // return tells onPlayerPrepared not to start play-time tracking.
        if (playerView != null && !TextUtils.isEmpty(currentUrl) && !isPaused() && pageVisible) {
            if(hostContext instanceof MainFrameActivity){
                if(!GuideQueue.isFinished()){
                    return false;
                }
            }
            if (QuestionManager.hasActiveCallback()) {
                return false;
            }
            FxLogger.debug("SVVideoDelegate", "---startPlay");
            playerView.startPlay();
            // Hiding the overlay is posted to playerView's queue, so it runs after the current
            // callback finishes.
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    pauseOverlay.setVisibility(View.GONE);
                }
            });
            return true;
        }
        return false;
    }

    public void stopPlay() {
        if (playerView != null) {
            Log.e("SVVideoDelegate", "stopPlay");
            playerView.stopPlay();
        }
        // The cover is shown even when there is no player.
        setCoverVisible(true);
    }

    private void markPlayStart() {
        if (opusInfo != null) {
            opusInfo.setPlayStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Adds the span since markPlayStart to the play duration: a start of 10000 and a current time
     * of 16500 add 6500 ms. Resetting the start to 0 makes a second call before the next
     * markPlayStart add nothing.
     */
    public void accumulatePlayDuration() {
        if (opusInfo != null && opusInfo.getPlayStartTime() > 0) {
            long tmpDuration = System.currentTimeMillis() - opusInfo.getPlayStartTime();
            if (tmpDuration > 0) {
                opusInfo.setPlayDuration(opusInfo.getPlayDuration() + tmpDuration);
            }
            opusInfo.setPlayStartTime(0);
        }
    }

    public void incrementReplayCount() {
        if (opusInfo != null) {
            int replayCount = opusInfo.getReplayCount();
            opusInfo.setReplayCount(replayCount + 1);
            // Each finished loop also consumes the whole video length from the time lock.
            TimeLockHelper.consumeLockTime(durationMs);
        }
    }

    public boolean isPlayerPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    /**
     * Completion counts a replay and rewinds to the start, then may open the quiz once. Example:
     * an answered old question and a questions list holding one unanswered entry shows it; an
     * empty questions list does not.
     */
    private void onPlayerCompletion() {
        completed = true;
        if (playerView != null) {
            incrementReplayCount();
            try {
                // An IllegalStateException from the rewind is logged and does not stop the quiz
                // check below.
                playerView.seekTo(0);
            } catch (IllegalStateException e) {
                FxLogger.error("SVVideoDelegate", "onPlayerCompletion error:" + e.getMessage());
                e.printStackTrace();
            }
        }

        boolean isOldQuestionAnswered = opusInfo.question == null || opusInfo.question.had_answer != 0;
        // 没有新题列表时也视为满足条件
        boolean hasUnansweredNewQuestion;
        if (opusInfo.questions != null) {
            hasUnansweredNewQuestion = false;
            for (VideoQuestion question : opusInfo.questions) {
                hasUnansweredNewQuestion |= question.had_answer == 0;
            }
        } else {
            // Without a new question list, only the old question's answered state decides.
            hasUnansweredNewQuestion = true;
        }
        if (!questionPopupShown && isOldQuestionAnswered && hasUnansweredNewQuestion) {
            questionPopupShown = true;
            showQuiz();
        }
    }

    private void onPlayerPrepared() {
        // A page that is hidden or paused stays prepared without starting.
        if (!pageVisible || isPaused()) {
            return;
        }
        FxLogger.debug("SVVideoDelegate", "---onPlayerPrepared link -> " + opusInfo.getLink() + " mPlayerView = " + playerView);

        // Message 101 starts the onPlayTick loop after video_play_report_duration seconds, 1000 ms
        // with the default value of 1.
        if (this.autoPlayAllowed && this.startPlay()) {
            markPlayStart();
            this.getHandler()
                    .sendEmptyMessageDelayed(
                            101,
                            DkConfigHelper.getLong("video_play_report_duration", 1) * 1000);
        }
    }

    /**
     * Type 2 shows the loading bar and type 3 hides it; other types are ignored.
     */
    private void onInfoChanged(int type, int extra) {
        if (type == 2) {
            setLoadingVisible(true);
        } else if (type == 3) {
            setLoadingVisible(false);
        }
    }

    /**
     * Error types 1, 4 and 10 reopen while retryCount allows it; type 20 turns off hardware
     * decoding and reopens without counting a retry. Anything else is left to the caller.
     */
    private boolean handleError(int what, int extra) {
        setLoadingVisible(false);
        if ((what == 1 || what == 4 || what == 10) && retryCount <= 2) {
            retryCount++;
            openPlayer();
            return true;
        }
        if (what == 20) {
            useHardware = false;
            openPlayer();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean isCausedByDialog) {
        super.onVisibilityChanged(isVisibleToUser,isCausedByDialog);

        // Nothing happens before initViews or after onDestroy.
        if (!viewAttached) {
            return;
        }
        FxLogger.debug("SVVideoDelegate", "setUserVisibleHint mIsVisibleToUser -> " + isVisibleToUser);
        // Both branches allow autoplay again, which undoes a preload opened with autoplay off.
        if (isVisibleToUser) {
            autoPlayAllowed = true;
            // Visibility caused by a dialog leaves playback alone, but the quiz exposure events
            // below are still sent.
            if (!isCausedByDialog) {
                if (currentUrl != null) {
                    // States 1, 2 and 4 resume the existing player; states 0 and 5 clear the URL
                    // and reopen; other states are left as they are.
                    if (playerView.getPlayState() == 2 || playerView.getPlayState() == 1 || playerView.getPlayState() == 4) {
                        startPlay();
                    } else if (playerView.getPlayState() == 0 || playerView.getPlayState() == 5)
                    {
                        currentUrl = "";
                        openPlayer();
                    }
                } else {
                    openPlayer();
                }
            }
            //显示答题入口时埋点上报
            if (opusInfo != null && (opusInfo.question != null || opusInfo.questions != null)) {
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeWidgetExpose).setSvar1(opusInfo.id));
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizPlayExpose));
            }
        } else {
            autoPlayAllowed = true;
            // Stop failures while hiding are swallowed so that the cover, the loading bar and the
            // play report still run.
            try {
                stopPlay();
            } catch (Exception e) {
                // 忽略停止播放时的异常
            }
            setCoverVisible(true);
            setLoadingVisible(false);
            reportPlayStop();
        }
    }


    /**
     * Buffering count and file rate are added only once per open and only after the first frame;
     * the play duration is accumulated and reported on every call.
     */
    private void reportPlayStop() {
        if (!statReported && firstFrameRendered) {
            statReported = true;

            // Negative counts are reported as 0.
            playParams.addParam("buf_cnt", "" + (fileBufferCount < 0 ? 0 : fileBufferCount + ""));
            if (fileRate >= 0) {
                playParams.addParam("file_rate", fileRate + "");
            }
        }
        accumulatePlayDuration();
        reportPlayStatistics();
    }

    /**
     * Logs the play duration and replay count, logs an effective play above 5000 ms and reports
     * the view. Example: 7300 ms at playlist position 3 with 2 replays logs "3,7,2", logs an
     * effective play and calls reportVideoPlayed(7, 0).
     */
    private void reportPlayStatistics() {
        if (opusInfo == null) {
            return;
        }
        String videoId = opusInfo.getId();
        int replayCount = opusInfo.getReplayCount();
        long duration = opusInfo.getPlayDuration();
        EventLogger.logEvent("dk_video_play_duration", videoId, playlistStore.getPosition() + "," + duration / 1000 + "," + replayCount, OpusReportParams.buildFromOpus(opusInfo));
        if (duration > 5000) {
            EventLogger.logEvent("dk_video_play_effective", videoId, "", OpusReportParams.buildFromOpus(opusInfo));
        }
        // Drops a pending loading-bar show.
        getHandler().removeMessages(102);
        // Plays between 301 and 1000 ms report as 1 second; 300 ms or less send no view report.
        if (duration > 300 && duration <= 1000) {
            reportVideoPlayed(1, 0);
        } else if (duration > 1000) {
            reportVideoPlayed((int) duration / 1000, 0);
        }
        // Resetting to one play and zero duration starts the next report from scratch.
        opusInfo.setReplayCount(1);
        opusInfo.setPlayDuration(0);
    }


    /**
     * Allows one view report in flight; both the success and the error callback clear it.
     */
    private boolean reportSending = false;

    public void reportVideoPlayed(int duration, int type) {
        if (reportSending) {
            return;
        }
        // Besides needing a known video length, this guard keeps the modulo below from dividing by
        // zero.
        if (durationMs == 0) {
            return;
        }
        reportSending = true;
        HashMap<String, Object> params = new HashMap<>();
        try {
            List<HashMap<String, Object>> list = new ArrayList<>();
            HashMap<String, Object> map = new HashMap<>();
            map.put("video_id", opusInfo.getId());
            map.put("view_type",
                    opusInfo.getReplayCount() > 1 ? 2 : 1);
            list.add(map);
            params.put("report_data", list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the remainder past whole loops is consumed here, since incrementReplayCount already
        // consumed each full loop: 75000 ms played of a 30000 ms video consumes 15000 ms.
        TimeLockHelper.consumeLockTime(opusInfo.getPlayDuration() % durationMs);
        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.videoPlay)
                .withSvar4(String.valueOf(opusInfo.getPlayDuration()))
                .setSvar1(opusInfo.getReplayCount() > 1 ? "完整播放" : "非完整播放")
                .setSvar2(opusInfo.getId())
                .setSvar3(String.valueOf(durationMs))
                .setFo(PageNames.getPageName(playlistStore.getSelectedIndex())));
        ServiceLocator.getShortVideoApi().reportView(params).enqueue(new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                reportSending = false;
            }

            @Override
            public void showError(int errorCode, String e) {
                reportSending = false;
            }
        });
    }

    /**
     * Decodes the cover at half the screen size and tags the view with the URL; an empty URL goes
     * to FrescoImageLoader instead.
     */
    public void loadCover(String coverUrl) {
        if (coverImageView != null) {
            if (!TextUtils.isEmpty(coverUrl)) {
                ImageSize imageSize = new ImageSize(DeviceUtils.getScreenWidth(hostContext) / 2, DeviceUtils.getScreenHeight(hostContext) / 2);
                coverImageView.setTag(coverUrl);
                AppManager.getImageLoader().displayImage(coverUrl, coverImageView, imageSize.getWidth(), imageSize.getHeight(), R.drawable.a99,
                        new ImageLoadCallback() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                super.onLoadingComplete(imageUri, view, bitmap);
                                // 只在封面仍对应该地址时才更新
                                if (coverImageView != null && coverImageView.getTag() != null && coverImageView.getTag().equals(imageUri)) {
                                    coverImageView.updateLayoutSize(4, coverImageView.getWidth(), coverImageView.getHeight(), bitmap.getWidth(), bitmap.getHeight());
                                    coverImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
            } else {
                FrescoImageLoader.loadUrl(coverImageView, coverUrl, R.drawable.a99, false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages 102 and 103 show and release the loading bar, 107 and 106 hide and show the
        // cover; every message is then passed to the base class.
        switch (message.what) {
            case 102:
                FxLogger.debug("SVVideoDelegate", "UI_SHOW_LOADING mPageIndex -> " + pageIndex);
                loadingBar.setVisibility(View.VISIBLE);
                startLoadingAnimation();
                break;
            case 103:
                // The animation is not cancelled here; its repeat listener stops it and hides the
                // bar at the end of the current sweep.
                loadingFinished = true;  //滚动条走完后会动画监听会调用stopLoadingAnimation
                FxLogger.debug("SVVideoDelegate", "UI_HIDE_LOADING mPageIndex -> " + pageIndex);
                break;

            case 107:
                FxLogger.debug("SVVideoDelegate", "UI_HIDE_COVER_IMG mPageIndex -> " + pageIndex);
                coverImageView.setVisibility(View.GONE);
                break;

            case 106:
                coverImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return super.handleMessage(message);
    }

    @Override
    public void onOpusChanged(OpusInfo opusInfo, boolean quick, boolean isNewData) {
        super.onOpusChanged(opusInfo, quick, isNewData);
        // A quick change skips the cover load and the player open; a visible page whose player is
        // not playing opens the new video.
        if (!quick) {
            // opusInfo is used here before the null check further down.
            loadCover(opusInfo.getPlayCover());
            if (pageVisible && !isPlayerPlaying()) {
                openPlayer();
            }
        }
        // 控制答题按钮显示
        if (opusInfo != null && (opusInfo.questions != null || opusInfo.question != null)) {
            quizEntryView.setVisibility(View.VISIBLE);
        } else {
            quizEntryView.setVisibility(View.GONE);
        }
        // An active quiz for this same video receives the refreshed question data.
        if (QuestionManager.hasActiveCallback() &&
                !TextUtils.isEmpty(opusInfo.id) &&
                opusInfo.id.equals(QuestionManager.getOpusId())) {
            QuestionManager.updateQuestions(opusInfo);
        }
    }

    @Override
    public void onPageChanged(boolean selected) {
        // Hidden or paused pages ignore selection changes.
        if (pageVisible && !isPaused()) {
            if (selected) {
                if (playerView == null) {
                    return;
                }
                int playerState = playerView.getPlayState();
                // States below 2 open the player, states 2 to 4 resume it, and higher states are
                // left alone.
                if (playerState < 2) {
                    openPlayer();
                } else if (playerState <= 4) {
                    startPlay();
                    setLoadingVisible(false);
                }
            } else {
                // Deselecting only shows the loading bar; playback is not stopped here.
                setLoadingVisible(true);
            }
        }
    }

    /**
     * Sets the progress bar to a percentage once a second while the state is below 6: a position
     * of 12000 ms in 48000 ms gives 25. Any exception, including a zero length, skips the
     * reschedule and ends the loop.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerView.getPlayState() < 6) {
                try {
                    long now = playerView.getPlayPositionMs();
                    long length = playerView.getPlayDurationMs();
                    long pos = 100 * now / length;
                    progressBar.setProgress((int) pos);
                    playerView.postDelayed(this, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Removing the opposite pending message first means the most recent call decides what
     * handleMessage shows.
     */
    private void setLoadingVisible(boolean visible) {
        if (handler == null) {
            return;
        }
        if (visible) {
            handler.removeMessages(103);
            handler.sendEmptyMessage(102);
        } else {
            handler.removeMessages(102);
            handler.sendEmptyMessage(103);
        }
    }

    private void setCoverVisible(boolean visible) {
        if (handler == null) {
            return;
        }
        if (visible) {
            handler.removeMessages(107);
            handler.sendEmptyMessage(106);
        } else {
            handler.removeMessages(106);
            handler.sendEmptyMessage(107);
        }
    }


    private ValueAnimator loadingAnimator;
    private float loadingFullWidth;

    /**
     * 加载条启动动画
     */
    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            loadingAnimator = ValueAnimator.ofFloat(0, 2).setDuration(600);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    int width;
                    if (progress < 1.1f) {
                        if (progress > 0.9f && progress < 1.1f) {
                            progress = 1.f;
                        }
                        width = (int) (loadingFullWidth * progress);
                    } else {
                        width = 0;
                    }
                    if (loadingBar != null && loadingBar.getLayoutParams() != null && loadingBar.getLayoutParams().width != width) {
                        loadingBar.getLayoutParams().width = width;
                        loadingBar.requestLayout();
                    }
                }
            });
            loadingAnimator.addListener(new ViewUtils.AnimatorListenerAdapter2() {
                @Override
                public void onAnimationRepeat(Animator animator) {
                    super.onAnimationRepeat(animator);
                    // Stopping only at a repeat boundary lets the bar finish its sweep before it
                    // is hidden.
                    if (loadingFinished) {
                        stopLoadingAnimation();
                        if (loadingBar != null) {
                            loadingBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
        if (!loadingAnimator.isRunning()) {

            // A new run clears the flag that message 103 sets, so the bar keeps sweeping until the
            // next hide.
            loadingFinished=false; //开转了，就没有完结一轮播动画啦
            loadingAnimator.start();
        }
    }

    /**
     * 停止加载条动画
     */
    private void stopLoadingAnimation() {
        // Cancelling leaves the bar's visibility and width as they were.
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }


    public long getCurrentPosition() {
        // Returns 0 without a player.
        return playerView != null ? playerView.getPlayPositionMs() : 0;
    }

    private long currentPositionMs;

    /**
     * Reschedules itself every second until the position passes half of durationMs: for a 20000 ms
     * video the loop stops once the position is beyond 10000 ms.
     */
    private void onPlayTick() {
        currentPositionMs = getCurrentPosition();
        if (currentPositionMs > durationMs / 2f) {
            // half played
            getHandler().removeMessages(101);
        } else {
            getHandler().removeMessages(101);
            getHandler().sendEmptyMessageDelayed(101, 1000);  //每秒触发一次更新
        }
    }

    @Override
    public boolean handleExtraMessage(Message message) {
        switch (message.what) {
            // Message 101 is consumed here and not passed to the base class.
            case 101:
                onPlayTick();
                return true;
        }
        return super.handleExtraMessage(message);
    }

    public void onEventMainThread(Placeholder requestEvent) {
        // Pauses and immediately tries startPlay again, which also resets the pause overlay.
        if (pageVisible && !isHostInvalid()) {
            pausePlay();
            startPlay();
        }
    }

    public void onEventMainThread(IntValue RequestEvent) {
        // An event from another host stops this player and marks a reopen, so onResume opens the
        // video afresh instead of resuming.
        if (this.hostContext.hashCode() != RequestEvent.number && playerView != null) {
            reopenPending = true;
            stopPlay();
            setCoverVisible(true);
        }
    }

    public void onEventMainThread(StringValue event) {
        if (event == null)
            return;
        FxLogger.debug("SVVideoDelegate", "SVPreLoadMgr : isHostInvalid=" + isHostInvalid() + "  isPause="
                + paused + "  getPlayUrl =" + (opusInfo == null ? null : opusInfo.getPlayUrl()) + "  event.mPlayUrl ="
                + event.text);
        // A preload event for this video's URL opens the player with autoplay off, leaving it
        // prepared but not started.
        if (!isHostInvalid() && !paused && opusInfo != null &&
                opusInfo.getPlayUrl().equals(event.text)) {
            autoPlayAllowed = false;
            openPlayer();
            FxLogger.debug("SVPreLoadMgr", "PreCreateVideoPlayerEvent " + event.text);
        }
    }

    /**
     * Called on every openPlayer, so the same two listener objects are set again for each source.
     */
    private void attachPlayerListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(playerListener);
            playerView.setSurfaceUpdateListener(surfaceListener);
        }
    }

    private void detachPlayerListeners() {
        if (playerView != null) {
            playerView.setPlayerListener(null);
            playerView.setSurfaceUpdateListener(null);
        }
    }


    /**
     * 展示答题入口弹窗
     * 直接调用QuestionManager显示答题弹窗
     */
    public void showQuiz() {
        // The quiz needs a player state of at least 2, an opusInfo and at least one question
        // field; the start is posted to the handler.
        if (playerView.getPlayState() < 2 || opusInfo == null || (opusInfo.questions == null && opusInfo.question == null))
           return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                QuestionManager.start(hostContext, opusInfo);
            }
        });
    }
}
