/*
 * Plays one video path through an Android MediaPlayer drawn onto this TextureView, and passes each
 * player event on to lists of listeners. Playback begins only once both a path (setVideoPath) and
 * a surface (onSurfaceTextureAvailable) exist; whichever arrives second runs initVideo, which
 * builds a player and prepares it asynchronously. Two integers track progress: currentState is
 * what the player is doing and targetState is what callers asked for, so a start() before
 * preparation is replayed by onPrepared. Errors are retried with the same player inside a time
 * window before listeners hear of them, and a saved position is reapplied after re-preparation.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 标准播放器，组合MediaPlayer(自定义{@link BaseVideoView#getOnInfoListener()}等)，Textureview
 */
@Deprecated
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener, VideoPlayer {

	private static final String TAG = BaseVideoView.class.getSimpleName();

	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private String videoPath;
	private MediaPlayer mediaPlayer = null;
	private Context context;
	private int videoWidth;
	private int videoHeight;
	private int measuredWidth;
	private int measuredHeight;
	// 状态：-1 出错，0 空闲，1 准备中，2 已准备，3 播放中，6 重试中，7 播放完成
	private int currentState = 0;
	/**
	 * Requested state: start() sets 3 and completion sets 7. onPrepared starts playback only when
	 * this is 3, so the request survives re-opens that pass false to releasePlayer.
	 */
	private int targetState = 0;
	/**
	 * Wall-clock time in ms until which errors are retried; 0 means no retry window is open.
	 */
	private long retryDeadline;
	/**
	 * Length of the retry window in ms, counted from the first error after the last successful
	 * prepare; 60000 by default.
	 */
	private long errorRetryTime = 1000 * 60;

	/**
	 * Position in ms to seek to once prepared; 0 means none.
	 */
	private int seekWhenPrepared;
	private int bufferPercentage;
	/**
	 * When false, seekTo only records the position and never seeks the player directly.
	 */
	private boolean needResetSeekPosition = true;
	private boolean surfaceDestroyed;

	protected final List<OpenListener> openListeners = new ArrayList<OpenListener>();
	protected final List<CompletionListener> completionListeners = new ArrayList<CompletionListener>();
	protected final List<PreparedListener> preparedListeners = new ArrayList<PreparedListener>();
	protected final List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();
	protected final List<InfoListener> infoListeners = new ArrayList<InfoListener>();
	protected final List<BufferingListener> bufferingListeners = new ArrayList<BufferingListener>();
	protected final List<VideoSizeListener> videoSizeListeners = new ArrayList<VideoSizeListener>();
	protected final List<RetryListener> retryListeners = new ArrayList<RetryListener>();
	protected final List<SeekListener> seekListeners = new ArrayList<SeekListener>();
	protected final List<StartListener> startListeners = new ArrayList<StartListener>();
	protected final List<PlaybackListener> playbackListeners = new ArrayList<PlaybackListener>();

	public BaseVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initState();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Assumes the view already has a parent ViewGroup. The parent's fixed layout size wins;
		// otherwise its measured size is used.
		ViewGroup parent = (ViewGroup) getParent();
		ViewGroup.LayoutParams params = parent.getLayoutParams();

		int width = params.width > 0 ? params.width : parent.getMeasuredWidth();
		int height = params.height > 0 ? params.height : parent.getMeasuredHeight();

		// Until the video reports a size, this keeps the last fitted size or falls back to the
		// default size from the measure spec, so a re-opened player does not collapse the view.
		if (videoHeight == 0 || videoWidth == 0) {
			width = measuredWidth != 0 ? measuredWidth : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			height = measuredHeight != 0 ? measuredHeight : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			setMeasuredDimension(width, height);
			return;
		}

		// Fits width to the video aspect at the available height; a video wider than the available
		// width takes that width and the height that keeps its aspect. For example, a 1280x720
		// video at height 540 gives 960, and in a 480-wide parent 480x270.
		int calcWidth = videoWidth * height / videoHeight;
		if (calcWidth > width) {
			height = videoHeight * width / videoWidth;
		} else {
			width = calcWidth;
		}

		// Cached so that measuring while the video size is unknown keeps this fitted size.
		measuredWidth = width;
		measuredHeight = height;

		setMeasuredDimension(width, height);
	}

	private void initState() {
		currentState = 0;
		targetState = 0;
		// Registering here lets the surface callbacks start playback once the texture exists.
		setSurfaceTextureListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Posted by retry() when reusing the current player fails, so that a fresh player is built
	 * instead.
	 */
	private Runnable initVideoRunnable = new Runnable() {

		@Override
		public void run() {
			initVideo();
		}
	};

	private void initVideo() {
		// Needs both a path and a surface. setVideoPath and onSurfaceTextureAvailable each call
		// this, and only the later of the two gets past this check.
		if (videoPath == null || surface == null) {
			return;
		}
		FxLogger.debug(TAG, "=== initVideo ===");
		try {
			// Passing false keeps targetState, so a start() requested before or during a re-open
			// still runs when the new player is prepared.
			releasePlayer(false);
			openMediaPlayer();

			bufferPercentage = 0;
			// Preparing: isInPlaybackState stays false until MediaPreparedListener sets 2.
			currentState = 1;

			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
			for (OpenListener l : openListeners) {
				l.onOpen(this);
			}
			
		} catch (Exception e) {
			FxLogger.error(TAG, "Unable to open content: " + videoPath + " error : " + e);
			// Open failures go through the same retry-or-report path as player errors.
			notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void openMediaPlayer() throws IOException {
		mediaPlayer = new MediaPlayer();
		// Callbacks come from overridable factories, so subclasses can swap in their own handling.
		mediaPlayer.setOnPreparedListener(getOnPreparedListener());
		mediaPlayer.setOnVideoSizeChangedListener(getOnVideoSizeChangedListener());
		mediaPlayer.setOnCompletionListener(getOnCompletionListener());
		mediaPlayer.setOnErrorListener(getOnErrorListener());
		mediaPlayer.setOnInfoListener(getOnInfoListener());
		mediaPlayer.setOnBufferingUpdateListener(getOnBufferingUpdateListener());
		mediaPlayer.setOnSeekCompleteListener(getOnSeekCompleteListener());

		mediaPlayer.setSurface(surface);
		mediaPlayer.setDataSource(videoPath);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		// Returns at once; MediaPreparedListener.onPrepared fires when the player is ready, or
		// MediaErrorListener on failure.
		mediaPlayer.prepareAsync();
	}

	protected void notifyError(int what, int extra) {

		FxLogger.debug(TAG, "onError --> what : " + what + " extra : " + extra);

		// Saved first so that a retry, which prepares again, resumes near the point where playback
		// failed.
		saveCurrentPositionWhenError();

		// The first error opens a window of errorRetryTime and is retried; later errors are
		// retried until the deadline passes. For example, with 60000 and a first error at time t,
		// an error at t+30000 is retried, while one at t+61000 sets state -1 and reaches the error
		// listeners.
		if (shouldRetry()) {
			retry();
			return;
		}

		clearRetryDeadline();
		currentState = -1;

		for (ErrorListener l : errorListeners) {
			l.onError(this, what, extra);
		}
	}

	private void saveCurrentPositionWhenError() {
		if (mediaPlayer.getCurrentPosition() != 0) {
			// Resumes 100 ms past the failed position. A position of 0 leaves any earlier pending
			// seek in place.
			seekWhenPrepared = mediaPlayer.getCurrentPosition() + 100;
			FxLogger.debug(TAG, "saveCurrentPositionWhenError --> mSeekWhenPrepared : " + seekWhenPrepared);
		}
	}

	private void clearRetryDeadline() {
		retryDeadline = 0;
	}

	private boolean shouldRetry() {

		// Without a path there is nothing to reopen, so the error goes straight to listeners.
		if (videoPath == null) {
			return false;
		}

		if (retryDeadline == 0) {
			retryDeadline = new Date().getTime() + errorRetryTime;
			return true;
		}

		// The deadline is cleared only by a successful prepare or by reporting the error.
		return new Date().getTime() < retryDeadline;
	}

	/**
	 * Passing true means a final release: audio focus is given up and the requested state is
	 * forgotten. Passing false is used when reopening.
	 */
	private void releasePlayer(boolean clearTargetState) {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
				if (clearTargetState) {
					((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
				}
			} catch (Exception e) {
			} finally {
				// In the finally block, so the player reference is dropped and the state reset
				// even if release throws.
				mediaPlayer = null;
				currentState = 0;
				if (clearTargetState) {
					targetState = 0;
				}
			}
		}
	}

    private void updateVideoSize(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // A zero dimension means the size is not known yet, so layout is requested only for a real
        // size that onMeasure can fit.
        if (videoWidth != 0 && videoHeight != 0) {
            requestLayout();
        }
    }

	public void setVideoPath(String path) {
		FxLogger.debug(TAG, "setVideoPath --> path : " + path);
		videoPath = path;
		// A new path drops any pending seek left from the previous one.
		seekWhenPrepared = 0;
		// Opens now if the surface already exists; otherwise onSurfaceTextureAvailable opens it
		// later.
		initVideo();
		requestLayout();
		invalidate();
	}

	@Override
	public void start() {
		FxLogger.debug(TAG, "start --> set MediaPlayer start : " + isInPlaybackState());
		// Before preparation this only records the wish to play; onPrepared calls start() again.
		// Start listeners therefore hear onStart once for the request and once when playback
		// begins.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
		
		for (StartListener l : startListeners) {
			l.onStart(this);
		}
	}
	
	@Override
	public void retry(){

		if (videoPath == null || surface == null) {
			return;
		}

		FxLogger.debug(TAG, "retry --> do retry...");

		try {
			// State 6 keeps isInPlaybackState false, so during the retry seeks are stored and
			// getDuration returns -1.
			currentState = 6;
			for (RetryListener l : retryListeners) {
				l.onRetry(this);
			}
			// Reuses the existing player and surface, and the listeners set in openMediaPlayer
			// stay attached. The prepared callback later reapplies the saved seek.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {

			FxLogger.error(TAG, "retry --> e : " + e);

			// If reuse fails, for example because no player exists, a fresh player is built after
			// 500 ms. Removing the runnable first keeps only one pending attempt.
			removeCallbacks(initVideoRunnable);
			postDelayed(initVideoRunnable, 500);
		}
	}

    @Override
    public void release() {
        // Releases on the caller's (UI) thread, where the player is opened and its callbacks run.
        releasePlayer(true);
        releaseSurface();
    }

    @Override
    public void seekTo(int msec) {

        FxLogger.debug(TAG, "seekTo --> pos : " + msec + " set MediaPlayer seekTo : " + (needResetSeekPosition && isInPlaybackState()));

        // A direct seek needs a prepared player; otherwise the position is kept and applied by
        // onPrepared.
        if (needResetSeekPosition && isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

	public int getCurrentState() {
		return currentState;
	}

	public int getTargetState() {
		return targetState;
	}

	public boolean isInPlaybackState() {
		// Only states 2, 3 and 7 count as playable; error, idle, preparing and retrying do not.
		return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1 && currentState != 6;
	}

	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		// -1 signals that no duration is known yet.
		return -1;
	}

	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			// Last value from the buffering callback; initVideo resets it to 0 for each new
			// player.
			return bufferPercentage;
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setErrorRetryTime(long errorRetryTime) {
		// Takes effect for the next retry window; a deadline already set is not moved.
		this.errorRetryTime = errorRetryTime;
	}

	public void setNeedResetSeekPosition(boolean needResetSeekPosition) {
		this.needResetSeekPosition = needResetSeekPosition;
	}
	
	@Override
	public void addOpenListener(OpenListener openListener) {
		openListeners.add(openListener);
	}
	@Override
	public void removeOpenListener(OpenListener openListener) {
		openListeners.remove(openListener);
	}
	
	@Override
	public void addCompletionListener(CompletionListener completionListener) {
		completionListeners.add(completionListener);
	}

	@Override
	public void removeCompletionListener(CompletionListener completionListener) {
		completionListeners.remove(completionListener);
	}
	
	@Override
	public void removePreparedListener(PreparedListener preparedListener) {
		preparedListeners.remove(preparedListener);
	}

	@Override
	public void removeErrorListener(ErrorListener errorListener) {
		errorListeners.remove(errorListener);
	}

	@Override
	public void removeInfoListener(InfoListener infoListener) {
		infoListeners.remove(infoListener);
	}
	
	@Override
	public void removeBufferingListener(BufferingListener bufferingListener) {
		bufferingListeners.remove(bufferingListener);
	}

	@Override
	public void removeVideoSizeListener(VideoSizeListener videoSizeListener) {
		videoSizeListeners.remove(videoSizeListener);
	}

	@Override
	public void removeRetryListener(RetryListener retryListener) {
		retryListeners.remove(retryListener);
	}

	@Override
	public void removeSeekListener(SeekListener seekListener) {
		seekListeners.remove(seekListener);
	}
	
	@Override
	public void addStartListener(StartListener startListener) {
		startListeners.add(startListener);
	}
	
	@Override
	public void removePlaybackListener(PlaybackListener playbackListener) {
		playbackListeners.remove(playbackListener);
	}

	/**
	 * Factory hooks for the MediaPlayer callbacks; each call returns a new instance bound to this
	 * view.
	 */
	protected MediaPlayer.OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
		return new VideoSizeChangedListener();
	}

	protected MediaPlayer.OnPreparedListener getOnPreparedListener() {
		return new MediaPreparedListener();
	}

	protected MediaPlayer.OnCompletionListener getOnCompletionListener() {
		return new MediaCompletionListener();
	}

	protected MediaPlayer.OnInfoListener getOnInfoListener(){
		return new MediaInfoListener();
	}

	protected MediaPlayer.OnErrorListener getOnErrorListener(){
		return new MediaErrorListener();
	}

	protected MediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener(){
		return new BufferingUpdateListener();
	}

	protected MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener(){
		return new SeekCompleteListener();
	}

	protected class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

			FxLogger.debug(TAG, "onVideoSizeChanged --> width : " + width + " height : " + height);

            // Updates the stored size before listeners run, so they can read the new width and
            // height through the getters.
            updateVideoSize(mp);

            for (VideoSizeListener l : videoSizeListeners) {
                l.onVideoSizeChanged(BaseVideoView.this, width, height);
            }
        }
    }

    protected class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {

            FxLogger.debug(TAG, "==== onPrepared ===");

            // Order matters. The prepared state comes first so that seekTo and start act on the
            // player, then the saved seek, then the start, so playback begins at the restored
            // position.
            currentState = 2;

            // A successful prepare ends the retry window, so the next error opens a fresh one.
            clearRetryDeadline();

            FxLogger.debug(TAG, "onPrepared --> mSeekWhenPrepared : " + seekWhenPrepared);

            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }

            // Replays a start() that arrived while preparing or retrying.
            if (targetState == 3) {
                start();
            }

            for (PreparedListener l : preparedListeners) {
                l.onPrepared(BaseVideoView.this);
            }
        }
    }

    protected class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {

            FxLogger.debug(TAG, "==== onCompletion ===");

            currentState = 7;
            // Setting the target as well stops a later prepare from auto-starting the finished
            // video.
            targetState = 7;

            for (CompletionListener l : completionListeners) {
                l.onCompletion(BaseVideoView.this);
            }
        }
    }

    protected class MediaInfoListener implements MediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            FxLogger.debug(TAG, "onInfo --> what : " + what + " extra : " + extra);

            for (InfoListener l : infoListeners) {
                l.onInfo(BaseVideoView.this, what, extra);
            }

            // Reports the info as handled to MediaPlayer.
            return true;
        }
    }

    protected class MediaErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            notifyError(what, extra);
            // Returning true tells MediaPlayer the error was handled, so it does not also invoke
            // the completion callback.
            return true;
        }
    }

    protected class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored for getBufferPercentage as well as passed on to listeners.
            bufferPercentage = percent;
            for (BufferingListener l : bufferingListeners) {
                l.onBufferingUpdate(BaseVideoView.this, percent);
            }
        }
    }

    protected class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            FxLogger.debug(TAG, "=== onSeekComplete ===");
            for (SeekListener l : seekListeners) {
                l.onSeekComplete(BaseVideoView.this);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int width, int height) {

        FxLogger.debug(TAG, "onSurfaceTextureAvailable --> width : " + width + " height : " + height);

        // From KitKat on, the surface is created once and kept, since onSurfaceTextureDestroyed
        // keeps the texture alive; a reattached view is given the kept texture back in place of
        // the new one, so the player's surface is shown again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            FxLogger.debug(TAG, "onSurfaceTextureAvailable --> Build.VERSION.SDK_INT >= 19");

            if (null == surface) {
                surfaceTexture = arg0;
                surface = new Surface(arg0);
            } else {
                setSurfaceTexture(surfaceTexture);
            }
            if (mediaPlayer == null) {
                initVideo();
            }
        } else {

            FxLogger.debug(TAG, "onSurfaceTextureAvailable --> Build.VERSION.SDK_INT < 19");

            // Before KitKat the old texture was released on destroy, so a new surface is made each
            // time and handed to any existing player.
            surface = new Surface(arg0);
            if (mediaPlayer == null) {
                initVideo();
            } else {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {

        FxLogger.debug(TAG, "=== onSurfaceTextureDestroyed ===");

        surfaceDestroyed = true;

        // Returning false on KitKat and later keeps the texture alive for reuse on reattach and
        // leaves its release to releaseSurface. Returning true on older versions lets the view
        // release it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int width, int height) {

        FxLogger.debug(TAG, "onSurfaceTextureSizeChanged --> width : " + width + " height : " + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

    }

    private void releaseSurface() {

        FxLogger.debug(TAG, "=== releaseSurface ===");

        // Only a still-valid surface is released. On KitKat and later the kept texture is released
        // with it, because the destroy callback left it alive.
        if (surface != null && surface.isValid()) {
            surface.release();
            surface = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }
}
