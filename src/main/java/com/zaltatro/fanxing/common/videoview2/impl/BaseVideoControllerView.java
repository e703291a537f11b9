/*
 * Provides a FrameLayout base for overlays stacked on a video player. It implements every player
 * callback as a no-op, so subclasses override only the events they need. On detach it unregisters
 * itself from the player held in videoPlayer. That field must be set before detach for the cleanup
 * to run; while it is null, detaching does only the framework's own work.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.common.videoview2.player.ControllerListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer;

/**
 * 二级视频控制view
 */
public class BaseVideoControllerView extends FrameLayout implements ControllerListener{
	
	protected Context context;
	/**
	 * Player this overlay listens to. It is read on detach and by subclasses, and may be null.
	 */
	protected VideoPlayer videoPlayer;

	public BaseVideoControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(videoPlayer == null){
			return;
		}
		// Removes this view from each of the eleven listener kinds, so a detached overlay gets no
		// further player events and is not kept reachable through the player's lists.
		videoPlayer.removeOpenListener(this);
		videoPlayer.removeBufferingListener(this);
		videoPlayer.removeCompletionListener(this);
		videoPlayer.removeErrorListener(this);
		videoPlayer.removeRetryListener(this);
		videoPlayer.removeInfoListener(this);
		videoPlayer.removePreparedListener(this);
		videoPlayer.removeSeekListener(this);
		videoPlayer.removeVideoSizeListener(this);
		videoPlayer.removeStartListener(this);
		videoPlayer.removePlaybackListener(this);
	};

	@Override
	public void onOpen(VideoPlayer videoView) {}

	@Override
	public void onBufferingUpdate(VideoPlayer videoView, int percent) {}

	@Override
	public boolean onError(VideoPlayer videoView, int what, int extra) {return false;}

	@Override
	public void onCompletion(VideoPlayer videoView) {}

	@Override
	public boolean onInfo(VideoPlayer videoView, int what, int extra) {return false;}

	@Override
	public void onPrepared(VideoPlayer videoView) {}

	@Override
	public void onVideoSizeChanged(VideoPlayer videoView, int width, int height) {}

	@Override
	public void onSeekComplete(VideoPlayer videoView) {}

	@Override
	public void onRetry(VideoPlayer videoView) {}

	@Override
	public void onStart(VideoPlayer videoView) {}
}
