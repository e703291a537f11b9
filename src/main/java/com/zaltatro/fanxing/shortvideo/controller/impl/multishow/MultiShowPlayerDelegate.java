/*
 * Plays one multi-show clip and tracks its download alongside playback. bindVideo stores the
 * entity and its link, loads the cover once the view is measured, and calls clearPrepared, which
 * sets the data source, starts async preparation and either takes a finished download path from
 * the cache or registers a progress listener. When the player is prepared it seeks to the saved
 * position, records the duration, and starts on its own only at the publish step with the host
 * resumed. Completion, pause, resume and screen lock events then decide whether to keep playing or
 * show the cover. FlagHolder events switch the ratio layout's fixed-size mode.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.b.RecordStateListener;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.c.FlagHolder;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideoapp.common.SVBasePlayerViewDelegate;
import com.zaltatro.shortvideoapp.common.WeakScreenLockStateListener;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.RatioFrameLayout;
import com.zaltatro.shortvideoapp.widget.SVMultiShowPlayerView;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import java.io.File;

public class MultiShowPlayerDelegate extends SVBasePlayerViewDelegate implements DeleteRecordPcsListener, RecordStateListener, WeakScreenLockStateListener.ScreenLockCallback {
    private static final String logTag = MultiShowPlayerDelegate.class.getSimpleName();
    /**
     * Becomes true once progress reaches 100 and stays true for this instance, as nothing here
     * clears it; after that, startDownloadOrUseCache and onBufferingStarted return at once.
     */
    private boolean downloadFinished = false;
    /**
     * bindVideo replaces this with the entity's link; clearPrepared plays whatever this holds when
     * it runs.
     */
    private String videoUrl = "http://media.example/video/sample.mp4";

    /**
     * Cleared before each programmatic seek and set again in onSeekCompleted.
     */
    private boolean autoPlayEnabled = true;
    private boolean pendingStart = false;
    private boolean playStarted = false;

    private boolean fixSize;

    /**
     * Registers for screen lock events on the host activity; onDestroy unregisters the same
     * listener.
     */
    public MultiShowPlayerDelegate(Activity act, boolean fixSize) {
        super(act);
        this.fixSize = fixSize;
        screenLockListener = new WeakScreenLockStateListener(act, this);
        screenLockListener.register(getActivity());
    }

    @Override
    public SVPlayerView createPlayerView() {
        // Null until initView has looked the view up.
        return multiShowPlayerView;
    }

    public void setEntityStep(int step) {
        if (videoEntity != null) {
            videoEntity.step = step;
        }
    }

    /**
     * Requires initView to have run, because coverImage is used without a null check. The cover
     * loads in a posted runnable so the view's measured size is known; clearPrepared then starts
     * preparing the new link.
     */
    public void bindVideo(final SVMultiShowVideoEntity entity) {
        if (entity == null) {
            return;
        }
        this.videoEntity = entity;
        this.videoUrl = entity.link;
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                int width = coverImage.getMeasuredWidth();
                int height = coverImage.getMeasuredHeight();
                FxLog.debug(logTag, "bindData: width=" + width + ",height=" + height);
                DraweeImageHelper.with((SimpleDraweeView) coverImage)
                        .url(entity.cover)
                        .size(width, height)
                        .placeholder(R.color.sb)
                        .load();

            }
        });
        clearPrepared();
        FxLog.debug("svdebug", "bindData: ");
    }

    /**
     * Fixed size applies only when both the event flag and the constructor flag are true, and the
     * non-short-circuit & evaluates both; with fixSize false it stays off whatever the flag says.
     */
    public void onEventMainThread(FlagHolder flagHolder) {
        if (flagHolder != null && ratioLayout != null) {
            ratioLayout.setFixSize(flagHolder.enabled & fixSize);
        }
    }

    private ImageView coverImage;
    private TextView progressText;
    private View progressView;
    private long seekPositionMs2;
    private RatioFrameLayout ratioLayout;
    private SVMultiShowPlayerView multiShowPlayerView;
    private WeakScreenLockStateListener screenLockListener;
    private SVMultiShowVideoEntity videoEntity;


    @Override
    public void initView(View rootView) {
        ratioLayout = rootView.findViewById(R.id.b3w);
        multiShowPlayerView = (SVMultiShowPlayerView) rootView.findViewById(R.id.b3x);
        coverImage = (ImageView) rootView.findViewById(R.id.b3p);
        progressText = (TextView) rootView.findViewById(R.id.b3z);
        progressView = rootView.findViewById(R.id.b3y);
        ratioLayout.setFixSize(fixSize);
        // The player view is assigned above, so createPlayerView already returns it by the time
        // super.initView runs.
        super.initView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (multiShowPlayerView != null)
            multiShowPlayerView.stopPlay();
        if (screenLockListener != null) {
            screenLockListener.unregister(getActivity());
        }
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        // Pauses if a non-publish step is bound or the host is paused; at the publish step with
        // the host resumed, playback is not paused across the rewind to 0.
        if ((videoEntity != null && !videoEntity.isPublishStep()) || isHostPaused())
            pausePlay();
        autoPlayEnabled = false;
        multiShowPlayerView.seekTo(0);
    }


    /**
     * Every seek in this class clears autoPlayEnabled first; this restores it and runs any start
     * deferred through pendingStart.
     */
    @Override
    public void onSeekCompleted() {
        autoPlayEnabled = true;
        if (pendingStart) {
            pendingStart = false;
            startPlay();
        }
    }

    /**
     * Order matters: playVideoUrl may mark the download finished from the cache, so
     * onBufferingStarted returns early and the progress view stays hidden; with no cached file the
     * view is shown until progress reaches 100.
     */
    @Override
    public void clearPrepared() {
        FxLog.debug("svdebug", "openPlay: ");
        super.clearPrepared();
        playStarted = false;
        playVideoUrl(videoUrl);
        onBufferingStarted();
    }

    /**
     * Does nothing before initView; otherwise creates the mutishow directory if absent, prepares
     * asynchronously and then checks the download state.
     */
    public void playVideoUrl(String videoUrl) {
        if (multiShowPlayerView != null) {
            DataSource dataSource = new DataSource();
            dataSource.setPath(videoUrl);
            File file = new File(AppConfig.mutishowDir);
            if (!file.exists())
                file.mkdirs();
            multiShowPlayerView.setDataSource(getActivity(), dataSource);

            multiShowPlayerView.prepareAsync();

            startDownloadOrUseCache(videoUrl);
        }
    }

    private void updateDownloadProgress(int progress) {
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
        // For example, progress 100 marks the download finished, records the local path on the
        // entity and hides the progress view; 99 only updates the text to "99%".
        if (progress >= 100) {
            downloadFinished = true;
            updateLocalPath();
            onBufferingEnded();
        }
    }

    private void updateLocalPath() {
        // Needs a bound videoEntity.
        videoEntity.localPath = MediaDownload.getDownloadFinishFilePath(videoUrl);
    }


    /**
     * Looks up the cache using the videoUrl field: a non-empty finished path counts as 100% at
     * once, and otherwise a listener forwards each reported progress value to
     * updateDownloadProgress.
     */
    private void startDownloadOrUseCache(String videoUrl) {
        if (downloadFinished) return;
        String filePathIfFinished = MediaDownload.getDownloadFinishFilePath(this.videoUrl);
        FxLog.debug("svdebug", "call cache: " + filePathIfFinished);
        if (!TextUtils.isEmpty(filePathIfFinished)) {
            updateDownloadProgress(100);
        } else {
            MediaDownload.registerProgressListener(new DownLoadProgressListener() {
                @Override
                public void onProgress(String url, int progress, float speed) {
                    updateDownloadProgress(progress);
                }
            }, this.videoUrl);
        }
    }


    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        FxLog.debug("svdebug", "renderedFrame: ");
    }

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();
        long durationMs = multiShowPlayerView.getPlayDurationMs();
        // A position saved by onDeleteRecordPcs before preparation is applied here, with autoplay
        // disabled until the seek completes.
        if (multiShowPlayerView.getPlayPositionMs() != seekPositionMs) {
            autoPlayEnabled = false;
            multiShowPlayerView.seekTo((int) seekPositionMs);
        }
        FxLog.debug("svdebug", "preparedPlay: " + durationMs + ",mSeekPosition=" + seekPositionMs);
        if (videoEntity != null) {
            videoEntity.durationMs = durationMs;
            if (!videoEntity.isRecordStep()) {
                videoEntity.isEffectStep();
            }
        }
        // Only the publish step starts by itself, and only while the host is not paused.
        if (videoEntity != null && videoEntity.isPublishStep() && !isHostPaused())
            startPlay();

        FxLog.debug(logTag, "preparedPlay: " + "belong=" + getActivity().getClass().getSimpleName() + ",step=" + videoEntity.step + ",resume=" + !isHostPaused());
    }

    @Override
    public void startPlay() {
        FxLog.debug("svplay", "startPlay: " + multiShowPlayerView.getPlayState());
        if (multiShowPlayerView != null)
            FxLog.debug("svplay", "startPlay: cur time" + multiShowPlayerView.getPlayPositionMs() + ",seek to " + seekPositionMs2);

        super.startPlay();
        // Uses the monotonic clock, so changes to the wall clock do not move the start time.
        startTimeMs = SystemClock.elapsedRealtime();
    }


    @Override
    public void onBufferingStarted() {
        // No progress view once the file is fully downloaded or found in the cache.
        if (downloadFinished)
            return;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onBufferingEnded() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }


    private long startTimeMs;


    /**
     * Hides the cover once playback starts; showCover brings it back on screen lock changes.
     */
    @Override
    public void onPlaybackStarted() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FxLog.debug("svdebug", "onResume: " + getActivity());
        // Resumes only a pausing player at the publish step; at other steps the pause from onPause
        // remains.
        if (multiShowPlayerView.isPausing() && videoEntity != null && videoEntity.isPublishStep())
            startPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        FxLog.debug("svdebug", "onPause: " + getActivity());
        pausePlay();
    }

    @Override
    public void pausePlay() {
        FxLog.debug("svdebug", "pausePlay: ");
        super.pausePlay();
        playStarted = false;
    }

    @Override
    public void onDeleteRecordPcs(long cutDuration) {
        FxLog.debug("svdebug", "onDeleteRecordPcs: " + cutDuration);
        // Saved even when not prepared so onPlayerPrepared seeks here later.
        this.seekPositionMs = cutDuration;
        // When prepared, seeks to the cut position and leaves the player paused there.
        if (multiShowPlayerView != null && isPrepared()) {
            autoPlayEnabled = false;
            multiShowPlayerView.seekTo((int) cutDuration);
            multiShowPlayerView.pausePlay();
        }
    }

    /**
     * All three screen lock callbacks show the cover; onPlaybackStarted hides it again.
     */
    @Override
    public void onScreenOff() {
        showCover();

    }

    @Override
    public void onScreenOn() {
        showCover();
    }

    @Override
    public void onUserPresent() {
        showCover();
    }
}
