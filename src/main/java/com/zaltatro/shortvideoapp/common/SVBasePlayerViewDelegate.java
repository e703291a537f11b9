/*
 * Base class tying one SVPlayerView to a page. initView takes the view from createPlayerView and
 * makes this object its listener. Player callbacks then set the prepared flag and call the
 * overridable hooks. startPlay and pausePlay act only once onPrepared has set that flag, and
 * clearPrepared or onReset clear it again. The constructor registers the object on the default
 * EventBus and onDestroy unregisters it, so onDestroy must run to end the registration.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.view.View;

import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.SVPlayerView;

import de.greenrobot.event.EventBus;

/**
 * Drives one short-video player view of a page: the subclass gives the view (createPlayerView) and
 * reacts to the player's steps through the hooks (prepared, first frame, completed, loading,
 * error). startPlay starts playback and pausePlay pauses it; playback pauses while the page is
 * hidden. Subclasses receive EventBus events (their onEventMainThread methods) until destroyed.
 */
public abstract class SVBasePlayerViewDelegate implements IMediaPlayerListener {
    protected final Activity activity;
    /**
     * Playback position kept for subclasses. onReset sets it back to 0.
     */
    protected long seekPositionMs;
    private SVPlayerView playerView;
    /**
     * True from onPrepared until clearPrepared. It gates startPlay and pausePlay.
     */
    private boolean prepared;
    /**
     * Only recorded by onResume and onPause; no method here reads it to change playback.
     */
    private boolean hostPaused;
    /**
     * Stored and returned as given; nothing here interprets it.
     */
    private int step;

    public SVBasePlayerViewDelegate(Activity activity) {
        this.activity = activity;
        // Guarded so that building the object twice for the same instance does not register it
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract SVPlayerView createPlayerView();

    /**
     * The player failed: the cover is shown again.
     */
    public void onPlayError(int what, int extra) {
        showCover();
    }

    public void initView(View rootView) {
        // The player view comes from the subclass, not from rootView. Without a view, every play
        // call below does nothing.
        playerView = createPlayerView();
        if (playerView != null) {
            playerView.setPlayerListener(this);
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Forgets that the player was prepared; subclasses open their video again here.
     */
    public void clearPrepared() {
        prepared = false;
    }

    public boolean isHostPaused() {
        return hostPaused;
    }

    public void onResume() {
        hostPaused = false;
    }

    public void onPause() {
        hostPaused = true;
    }

    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            pausePlay();
        }
    }

    /**
     * Pauses playback.
     */
    public void pausePlay() {
        // Before the player is prepared, or without a view, the call does nothing.
        if (playerView != null && prepared) {
            playerView.pausePlay();
        }
    }

    /**
     * Starts playback once the player is prepared.
     */
    public void startPlay() {
        // onPlaybackStarted runs only when startPlay was actually passed to the player.
        if (playerView != null && prepared) {
            playerView.startPlay();
            onPlaybackStarted();
        }
    }

    /**
     * The view came back on screen: a player that lost its video opens it again.
     */
    public void refresh() {
        if (!prepared) {
            clearPrepared();
        }
    }

    public void onPreviewSceneChanged(int fromScene) {
    }

    /**
     * Back to the start of the video.
     */
    public void onReset() {
        // The position goes back to 0 and the prepared flag is cleared, so startPlay does nothing
        // until the next onPrepared.
        seekPositionMs = 0;
        clearPrepared();
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
        // Checked so that calling onDestroy twice does not unregister twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Hooks for the subclasses.

    public void onPlayerPrepared() {
    }

    public void onFirstFrameRendered() {
    }

    public void onPlaybackCompleted() {
    }

    public void onPlaybackStarted() {
    }

    /**
     * The player is loading (buffering).
     */
    public void onBufferingStarted() {
    }

    /**
     * The player stopped loading.
     */
    public void onBufferingEnded() {
    }

    public void onSeekCompleted() {
    }

    /**
     * The picture may have gone (screen off, surface lost): show the cover.
     */
    public void showCover() {
    }

    // IMediaPlayerListener

    @Override
    public void onPrepared(IVideoPlayer mp) {
        // The flag is set before the hook, so a hook that calls startPlay already passes the
        // prepared check.
        prepared = true;
        onPlayerPrepared();
    }

    @Override
    public void onFirstFrameDemux(IVideoPlayer mp) {
    }

    @Override
    public void onFirstFrameRender(IVideoPlayer mp) {
        onFirstFrameRendered();
    }

    @Override
    public void onSeekComplete(IVideoPlayer mp) {
        onSeekCompleted();
    }

    @Override
    public void onCompletion(IVideoPlayer mp) {
        onPlaybackCompleted();
    }

    @Override
    public void onStopped(IVideoPlayer mp) {
        // A stopped player no longer shows a picture, so the cover takes its place.
        showCover();
    }

    @Override
    public boolean onError(IVideoPlayer mp, int what, int extra) {
        onPlayError(what, extra);
        // Every error is passed to onPlayError and reported to the player as handled.
        return true;
    }

    @Override
    public void onInfo(IVideoPlayer mp, int what, int extra) {
    }

    @Override
    public void onBufferingStart(IVideoPlayer mp, int what, int extra) {
        onBufferingStarted();
    }

    @Override
    public void onBufferingEnd(IVideoPlayer mp, int what) {
        onBufferingEnded();
    }

    @Override
    public void onBufferingUpdate(IVideoPlayer mp, int percent) {
    }
}
