/*
 * Video view that plays a file path through an Android MediaPlayer. It draws into a Surface built
 * from the view's SurfaceTexture. Opening needs both the path, from setVideoPath, and the Surface,
 * from onSurfaceTextureAvailable, and whichever comes second triggers openVideo. Reset,
 * setDataSource and a blocking prepare run on a private HandlerThread. MediaPlayer callbacks go
 * through adapter classes that update currentState and fan out to the listener lists. targetState
 * keeps the wish to play, so onPrepared can start playback that was requested early. Errors are
 * retried until a time window closes and are then reported. close releases the player and surface
 * on the worker thread and ends that thread.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer;
import com.zaltatro.fanxing.common.videoview2.player.VideoSizeProvider;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseGLVideoView extends VideoSurfaceView
    implements VideoSizeProvider, VideoPlayer {

  private static final String LOG_TAG = BaseGLVideoView.class.getSimpleName();

  /**
   * Worker message codes: prepare the player, or release everything and quit the looper.
   */
  private final static int HANDLER_MSG_PREPARE = 1;
  private final static int HANDLER_MSG_RELEASE = 2;
  /**
   * Each instance has its own handler, and close on that instance clears it.
   */
  private WorkerHandler workerHandler;

  private Surface surface;
  private String videoPath;

  private MediaPlayer mediaPlayer = null;

  private int videoWidth;
  private int videoHeight;

  /**
   * Set by close. From then on, isInPlaybackState is false, so start, seek and the getters stop
   * touching the MediaPlayer before the worker releases it.
   */
  private boolean released;

  // all possible internal states
  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_RETRYING = 6;
  private static final int STATE_PLAYBACK_COMPLETED = 7;

  /**
   * What the player is doing now. targetState holds what the caller asked for, so the two can
   * differ while preparing.
   */
  private int currentState = STATE_IDLE;
  private int targetState = STATE_IDLE;
  /**
   * Last percentage reported by MediaPlayer. It is reset to 0 on each open.
   */
  private int bufferPercentage;
  /**
   * Position in ms that onPrepared seeks to. 0 means none.
   */
  private int seekWhenPrepared;
  /**
   * Length of the error retry window in ms.
   */
  private long errorRetryTime = 1 * 60 * 1000; // default is 1 minute
  /**
   * Absolute deadline in epoch ms until which errors are retried. 0 means no window is open.
   */
  private long errorRetryStart;

  /**
   * When false, seekTo only stores the position and does not apply it to the MediaPlayer.
   */
  private boolean needResetSeekPosition = true;

  /**
   * Plain lists, notified in the order listeners were added. The add methods do not check for
   * duplicates, so a listener added twice is called twice.
   */
  protected final List<OpenListener> openListeners = new ArrayList<OpenListener>();
  protected final List<CompletionListener> completionListeners = new ArrayList<CompletionListener>();
  protected final List<PreparedListener> preparedListeners = new ArrayList<PreparedListener>();
  protected final List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();
  protected final List<InfoListener> infoListeners = new ArrayList<InfoListener>();
  protected final List<BufferingListener> bufferingListeners = new ArrayList<BufferingListener>();
  protected final List<VideoSizeListener> videoSizeListeners = new ArrayList<VideoSizeListener>();
  protected final List<RetryListener> retryListeners = new ArrayList<RetryListener>();
  protected final List<SeekListener> seekCompleteListeners = new ArrayList<SeekListener>();
  protected final List<StartListener> startListeners = new ArrayList<StartListener>();
  protected final List<PlaybackListener> playerListeners = new ArrayList<PlaybackListener>();
  private Context context;

  public BaseGLVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  /**
   * Runs from the constructor, so every instance starts its own worker thread. The inherited
   * renderer gets this view as its size provider.
   */
  private void init() {
    currentState = STATE_IDLE;
    targetState = STATE_IDLE;
    startWorkerThread();
    renderer.setVideoSizeProvider(this);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
  }

  private void startWorkerThread() {
    // The thread lives until a release message quits its looper.
    HandlerThread workerThread = new HandlerThread("BaseGLVideoView worker handler thread");
    workerThread.start();
    workerHandler = new WorkerHandler(workerThread.getLooper());
  }

  private void sendWorkerMessage(int what) {
    if (workerHandler != null) {
      // Removing queued copies first collapses repeated requests into one pending message. A
      // prepare that is already running is not cancelled.
      workerHandler.removeMessages(what);
      workerHandler.sendEmptyMessage(what);
    }
  }

  private void openVideo() {
    if (videoPath == null || surface == null) {
      return;
    }
    Log.d(LOG_TAG, "=== initVideo ===");
    try {
      // An existing MediaPlayer is reused, because the worker resets it before setting the new
      // source.
      if (mediaPlayer == null) {
        createMediaPlayer();
      }
      // The prepare runs on the worker thread, so this returns before the player is ready.
      // PreparedAdapter later moves currentState to PREPARED.
      sendWorkerMessage(HANDLER_MSG_PREPARE);
      bufferPercentage = 0;
      currentState = STATE_PREPARING;
      AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      // Focus is requested with no change listener.
      am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      // Open listeners run while the player is still preparing, so a start called from them only
      // records the target state.
      for (OpenListener listener : openListeners) {
        listener.onOpen(this);
      }
    } catch (Exception ex) {
      // Any failure while opening goes through handleError, which may turn it into a retry.
      Log.e(LOG_TAG, "Unable to open content: " + videoPath + " error : " + ex);
      handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  /**
   * Runs on the worker thread. reset returns the player to idle so the same instance can be
   * prepared again on retry. prepare blocks this thread until it finishes or throws.
   */
  private void prepareMediaPlayer() {
    try {
      if (mediaPlayer != null) {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(videoPath);
        mediaPlayer.prepare();
      }
    } catch (Exception ex) {
      // Failures are handed to the view's main-thread queue after 300 ms. This also spaces out
      // retries, since each failed attempt waits that long before handleError queues the next
      // prepare.
      postDelayed(new Runnable() {
        @Override
        public void run() {
          handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
      }, 300);
    }
  }

  private void createMediaPlayer() {
    mediaPlayer = new MediaPlayer();
    attachListeners();
    mediaPlayer.setSurface(surface);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setScreenOnWhilePlaying(true);
  }

  private void attachListeners() {
    if (mediaPlayer == null) {
      return;
    }
    mediaPlayer.setOnPreparedListener(getOnPreparedListener());
    mediaPlayer.setOnVideoSizeChangedListener(getOnVideoSizeChangedListener());
    mediaPlayer.setOnCompletionListener(getOnCompletionListener());
    mediaPlayer.setOnErrorListener(getOnErrorListener());
    mediaPlayer.setOnInfoListener(getOnInfoListener());
    mediaPlayer.setOnBufferingUpdateListener(getOnBufferingUpdateListener());
    mediaPlayer.setOnSeekCompleteListener(getOnSeekCompleteListener());
  }

  /**
   * Used by close, so MediaPlayer callbacks that arrive after close no longer change state or
   * notify listeners.
   */
  private void detachListeners() {
    if (mediaPlayer == null) {
      return;
    }
    mediaPlayer.setOnPreparedListener(null);
    mediaPlayer.setOnVideoSizeChangedListener(null);
    mediaPlayer.setOnCompletionListener(null);
    mediaPlayer.setOnErrorListener(null);
    mediaPlayer.setOnInfoListener(null);
    mediaPlayer.setOnBufferingUpdateListener(null);
    mediaPlayer.setOnSeekCompleteListener(null);
  }

  protected void handleError(int what, int extra) {
    Log.d(LOG_TAG, "onError --> what : " + what + " extra : " + extra);
    // The position is saved before the retry decision, so a retried prepare resumes near the point
    // of failure.
    savePositionOnError();
    if (shouldRetryOnError()) {
      retry();
    } else {
      clearErrorRetryTime();
      currentState = STATE_ERROR;
      for (ErrorListener listener : errorListeners) {
        listener.onError(this, what, extra);
      }
    }
  }

  private void savePositionOnError() {
    // getCurrentPosition is 0 unless the player is in a playback state. A position is therefore
    // kept only for errors during playback. A failure at 12000 ms gives a seekWhenPrepared of
    // 12100.
    if (mediaPlayer != null && getCurrentPosition() != 0) {
      seekWhenPrepared = getCurrentPosition() + 100;// resume 100ms past the failed position
      Log.d(LOG_TAG, "saveCurrentPositionWhenError --> mSeekWhenPrepared : " + seekWhenPrepared);
    }
  }

  private void clearErrorRetryTime() {
    errorRetryStart = 0;
  }

  /**
   * The first error opens the window and retries. Later errors retry only before the deadline.
   * With the default 60000, a first error at 0 sets the deadline to 60000. An error at 59000
   * retries, and one at 61000 is reported. onPrepared closes the window, so a later failure gets a
   * fresh window.
   */
  private boolean shouldRetryOnError() {
    if (videoPath == null) {
      return false;
    }
    if (errorRetryStart == 0) {
      errorRetryStart = (new Date()).getTime() + errorRetryTime;
      return true;
    }
    return (new Date()).getTime() < errorRetryStart;
  }

  /**
   * The finally block drops the reference and returns to IDLE even if release throws, so a failed
   * player is never reused. targetState is cleared only when asked.
   */
  private void releaseMediaPlayer(boolean clearTargetState) {
    if (mediaPlayer != null) {
      FxLogger.log(LOG_TAG, "=== release ===  \n MediaPlayer Address : " + mediaPlayer);
      try {
        mediaPlayer.release();
      } catch (Exception ex) {
        Log.e(LOG_TAG, "release Exception : " + ex.getMessage());
      } finally {
        mediaPlayer = null;
        currentState = STATE_IDLE;
        if (clearTargetState) {
          targetState = STATE_IDLE;
        }
      }
    }
  }

  public void setVideoPath(String path) {
    Log.d(LOG_TAG, "setVideoPath --> path : " + path);
    videoPath = path;
    // A new path discards any pending seek, so the new video starts from the beginning. openVideo
    // does nothing until a Surface exists.
    seekWhenPrepared = 0;
    openVideo();
    requestLayout();
    invalidate();
  }

  @Override
  public void start() {
    Log.d(LOG_TAG, "start --> set MediaPlayer start : " + isInPlaybackState());
    // The MediaPlayer is started only when it is prepared, playing or completed. Start listeners
    // are notified in every case.
    if (isInPlaybackState()) {
      mediaPlayer.start();
      currentState = STATE_PLAYING;
    }
    // 这个代表用户所期望的状态，不受当前状态影响
    targetState = STATE_PLAYING;
    for (StartListener listener : startListeners) {
      listener.onStart(this);
    }
  }

  @Override
  public void retry() {
    // Without both a path and a Surface this does nothing. RETRYING keeps isInPlaybackState false,
    // so a seekTo during the retry is stored for onPrepared.
    if (videoPath != null && surface != null) {
      Log.d(LOG_TAG, "retry --> do retry...");
      currentState = STATE_RETRYING;
      for (RetryListener listener : retryListeners) {
        listener.onRetry(this);
      }
      sendWorkerMessage(HANDLER_MSG_PREPARE);
    }
  }

  @Override
  public void close() {
    FxLogger.log(LOG_TAG, "=== close === \n MediaPlayer Address : " + mediaPlayer);
    released = true;
    detachListeners();
    AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    am.abandonAudioFocus(null);
    if (workerHandler != null) {
      workerHandler.sendEmptyMessage(HANDLER_MSG_RELEASE);
      workerHandler = null;
    }
  }

  @Override
  public void seekTo(int msec) {
    Log.d(LOG_TAG, "seekTo --> pos : " + msec + " set MediaPlayer seekTo : " + (needResetSeekPosition && isInPlaybackState()));
    if (needResetSeekPosition && isInPlaybackState()) {
      try {
        mediaPlayer.seekTo(msec);
      } catch (Exception ex) {
        // 忽略
      }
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

  /**
   * True only in PREPARED, PLAYING or PLAYBACK_COMPLETED, with a live MediaPlayer and no close.
   */
  public boolean isInPlaybackState() {
    return (mediaPlayer != null
        && currentState != STATE_ERROR
        && currentState != STATE_IDLE
        && currentState != STATE_PREPARING
        && currentState != STATE_RETRYING
        && !released);
  }

  public int getDuration() {
    if (isInPlaybackState()) {
      try {
        return mediaPlayer.getDuration();
      } catch (Exception ex) {
        // 忽略
      }
    }
    // -1 means the duration is unknown because the player is not ready or the call threw.
    return -1;
  }

  public int getBufferPercentage() {
    if (mediaPlayer != null) {
      return bufferPercentage;
    }
    // 0 when no MediaPlayer exists.
    return 0;
  }

  @Override
  public int getCurrentPosition() {
    if (isInPlaybackState()) {
      try {
        return mediaPlayer.getCurrentPosition();
      } catch (Exception ex) {
        // 忽略
      }
    }
    // 0 is returned both for an unready player and for a failed call, so callers cannot tell these
    // apart from the true start.
    return 0;
  }

  @Override
  public int getVideoWidth() {
    return videoWidth;
  }

  @Override
  public int getVideoHeight() {
    return videoHeight;
  }

  /**
   * This takes effect when the next window opens, since the deadline is computed at the first
   * error.
   */
  public void setErrorRetryTime(long errorRetryTime) {
    this.errorRetryTime = errorRetryTime;
  }

  /**
   * With false, onPrepared's seek also just stores the position, so a saved position is not
   * applied to the MediaPlayer.
   */
  public void setNeedResetSeekPosition(boolean needResetSeekPosition) {
    this.needResetSeekPosition = needResetSeekPosition;
  }

  @Override
  public void addOpenListener(OpenListener listener) {
    openListeners.add(listener);
  }

  @Override
  public void removeOpenListener(OpenListener listener) {
    openListeners.remove(listener);
  }

  @Override
  public void addCompletionListener(CompletionListener listener) {
    completionListeners.add(listener);
  }

  @Override
  public void removeCompletionListener(CompletionListener listener) {
    completionListeners.remove(listener);
  }

  @Override
  public void addPreparedListener(PreparedListener listener) {
    preparedListeners.add(listener);
  }

  @Override
  public void addErrorListener(ErrorListener listener) {
    errorListeners.add(listener);
  }

  @Override
  public void addInfoListener(InfoListener listener) {
    infoListeners.add(listener);
  }

  @Override
  public void addBufferingUpdateListener(BufferingListener listener) {
    bufferingListeners.add(listener);
  }

  @Override
  public void addVideoSizeListener(VideoSizeListener listener) {
    videoSizeListeners.add(listener);
  }

  @Override
  public void addRetryListener(RetryListener listener) {
    retryListeners.add(listener);
  }

  @Override
  public void addSeekCompleteListener(SeekListener listener) {
    seekCompleteListeners.add(listener);
  }

  @Override
  public void addStartListener(StartListener listener) {
    startListeners.add(listener);
  }

  @Override
  public void addPlayerListener(PlaybackListener listener) {
    playerListeners.add(listener);
  }

  /**
   * Listener invoked when the media file is loaded and ready to go.
   *
   * @return the listener to set on the MediaPlayer
   */
  protected OnPreparedListener getOnPreparedListener() {
    return new PreparedAdapter();
  }

  protected OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
    return new VideoSizeAdapter();
  }

  protected OnCompletionListener getOnCompletionListener() {
    return new CompletionAdapter();
  }

  protected OnInfoListener getOnInfoListener() {
    return new InfoAdapter();
  }

  protected OnErrorListener getOnErrorListener() {
    return new ErrorAdapter();
  }

  protected OnBufferingUpdateListener getOnBufferingUpdateListener() {
    return new BufferingUpdateAdapter();
  }

  protected OnSeekCompleteListener getOnSeekCompleteListener() {
    return new SeekCompleteAdapter();
  }

  @Override
  public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture) {
    // The Surface is built and openVideo runs from the view's main-thread queue rather than from
    // the caller's thread.
    post(new Runnable() {
      @Override
      public void run() {
        surface = new Surface(surfaceTexture);
        openVideo();
      }
    });
  }

  private void releaseSurface() {
    Log.d(LOG_TAG, "=== releaseSurface ===");
    // Only a valid Surface is released. It runs on the worker thread during close.
    if (surface != null && surface.isValid()) {
      surface.release();
      surface = null;
    }
  }

  private void setVideoSize(int width, int height) {
    videoWidth = width;
    videoHeight = height;
  }

  /**
   * Serializes prepare and release on the worker looper, so the blocking MediaPlayer calls stay
   * off the main thread.
   */
  private class WorkerHandler extends Handler {
    public WorkerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case HANDLER_MSG_PREPARE:
          FxLogger.log(LOG_TAG, "handleMessage --> HANDLER_MSG_PREPARE ");
          prepareMediaPlayer();
          break;
        case HANDLER_MSG_RELEASE:
          FxLogger.log(LOG_TAG, "handleMessage --> HANDLER_MSG_RELEASE ");
          Thread thread = Thread.currentThread();
          FxLogger.log(LOG_TAG, "Thread name : " + thread.getName());
          // Release clears the target state too. Then the Surface is freed, leftover messages are
          // dropped, and the looper quits, which ends the thread.
          releaseMediaPlayer(true);
          releaseSurface();
          removeCallbacksAndMessages(null);
          this.getLooper().quit();
          break;
      }
    }
  }

  protected class SeekCompleteAdapter implements OnSeekCompleteListener {
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
      Log.d(LOG_TAG, "=== onSeekComplete ===");
      for (SeekListener listener : seekCompleteListeners) {
        listener.onSeekComplete(BaseGLVideoView.this);
      }
    }
  }

  protected class BufferingUpdateAdapter implements OnBufferingUpdateListener {
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
      // The value is stored before notifying, so listeners can read it back through
      // getBufferPercentage.
      bufferPercentage = percent;
      for (BufferingListener listener : bufferingListeners) {
        listener.onBufferingUpdate(BaseGLVideoView.this, percent);
      }
    }
  }

  protected class ErrorAdapter implements OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      handleError(what, extra);
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener.
      return true;
    }
  }

  protected class InfoAdapter implements OnInfoListener {
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
      Log.d(LOG_TAG, "onInfo --> what : " + what + " extra : " + extra);
      for (InfoListener infoListener : infoListeners) {
        infoListener.onInfo(BaseGLVideoView.this, what, extra);
      }
      // The result is true whatever the listeners return.
      return true;
    }
  }

  protected class CompletionAdapter implements OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      Log.d(LOG_TAG, "==== onCompletion ===");
      currentState = STATE_PLAYBACK_COMPLETED;
      // The target also becomes completed, so a later prepare does not auto-start.
      // isInPlaybackState stays true, so start can replay.
      targetState = STATE_PLAYBACK_COMPLETED;
      for (CompletionListener listener : completionListeners) {
        listener.onCompletion(BaseGLVideoView.this);
      }
    }
  }

  protected class PreparedAdapter implements OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
      Log.d(LOG_TAG, "==== onPrepared ===");
      // PREPARED is set first so the seekTo below applies directly instead of storing the position
      // again. Listeners are notified after the seek, and start runs last if it was requested
      // earlier.
      currentState = STATE_PREPARED;

      // A successful prepare closes the error retry window.
      clearErrorRetryTime();
      int resumePosition = seekWhenPrepared;
      Log.d(LOG_TAG, "onPrepared --> mSeekWhenPrepared : " + resumePosition);
      if (resumePosition != 0) {
        seekTo(resumePosition);
      }

      for (PreparedListener listener : preparedListeners) {
        listener.onPrepared(BaseGLVideoView.this);
      }

      if (targetState == STATE_PLAYING) {
        start();
      }
    }
  }

  protected class VideoSizeAdapter implements OnVideoSizeChangedListener {
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      Log.d(LOG_TAG, "onVideoSizeChanged --> width : " + width + " height : " + height);
      // The size is stored before the listeners run, so they and the renderer read the new
      // dimensions.
      setVideoSize(width, height);
      for (VideoSizeListener listener : videoSizeListeners) {
        listener.onVideoSizeChanged(BaseGLVideoView.this, width, height);
      }
    }
  }

}
