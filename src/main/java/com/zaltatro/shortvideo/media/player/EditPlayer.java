/*
 * Plays an edit preview from either one media source or a list of clips joined by transitions,
 * decoding video into surfaces run by an EditPlayerGLManager and audio into an AudioPlayback sink.
 * Public calls drive a State machine, create one PlaybackThread per preparation and post play,
 * pause, seek and release requests to it. The *Internal methods carry out that work, and
 * prepareInternal and releaseInternal notify the two lock objects that prepare() and release()
 * block on. Playback is a self-rescheduling step of about 10 ms: it decodes a frame, waits until a
 * StandaloneMediaClock (re-anchored from audio presentation time) reaches the frame's timestamp,
 * renders it, and at a clip end swaps in the next clip's preloaded decoder. The lyric path and
 * effect wrapper are read only while preparing, so they take effect only if set before prepare.
 */
package com.zaltatro.shortvideo.media.player;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.zaltatro.shortvideo.media.api.player.EditEffectWrapper;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.codec.AudioDecoder;
import com.zaltatro.shortvideo.media.player.codec.AudioPlayback;
import com.zaltatro.shortvideo.media.player.codec.Decoders;
import com.zaltatro.shortvideo.media.player.codec.IDecoder;
import com.zaltatro.shortvideo.media.player.codec.IVideoDecoder;
import com.zaltatro.shortvideo.media.player.codec.VideoDecoder;
import com.zaltatro.shortvideo.media.player.codec.VideoLoad;
import com.zaltatro.shortvideo.media.player.common.TransitionPts;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.io.IOException;
import java.util.List;

public class EditPlayer {
  private static final String TAG = EditPlayer.class.getSimpleName();

  /**
   * Several methods compare ordinals (getVideoWidth, isPlaying, the position getters and others),
   * so this declaration order is part of the rules: reordering or inserting constants changes
   * which states those methods accept.
   */
  public enum State {
    IDLE, INITIALIZED, PREPARING, PREPARED, STOPPED, RELEASING, RELEASED, ERROR;
  }

  private Context mContext;
  /**
   * Video decoder presentation time in microseconds on the current clip's own timeline;
   * getCurrentVideoPostion maps it to the whole sequence's timeline when a clip list is set.
   */
  private long mCurrentVideoDecoderPosition;
  /**
   * Set true at each preparation and cleared by the first frame the loop renders, which then posts
   * MEDIA_INFO with arg1 3, once per preparation.
   */
  private boolean mRenderingStarted;
  /**
   * Initialised true and not changed in this class, so seekInternal renders frames even when
   * another seek is already queued.
   */
  private boolean mSeekInTime = true;
  /**
   * Decoding position in microseconds across all decoders, refreshed each loop step and after
   * seeks; setPlaybackSpeed re-anchors the clock here.
   */
  private long mCurrentDecoderPosition;
  /**
   * Guards the one-time MEDIA_RENDER_START event in renderVideoFrame; nothing in this class clears
   * it, so it fires once per player instance.
   */
  private boolean mIsRenderStarted;

  private State mCurrentState;

  private Surface mSurface = null;
  /**
   * Created by prepare or prepareAsync only when null, and set back to null by release once the
   * thread has signalled mReleaseSyncLock.
   */
  private PlaybackThread mPlaybackThread = null;

  /**
   * While true, the position getters report mSeekTargetTime instead of decoder positions;
   * seekInternal clears it only when no further seek is queued.
   */
  private boolean mSeeking = false;
  /**
   * Target of the pending seek in microseconds, on the whole sequence's timeline when a clip list
   * is set.
   */
  private long mSeekTargetTime;

  private EventHandler mEventHandler = null;
  private AudioPlayback mAudioPlayback = null;
  private Decoders mDecoders = null;

  // Sync Lock for async prepare
  private Object mSyncPrepareLock = new Object();

  // Sync Lock for release
  private Object mReleaseSyncLock = new Object();

  /**
   * Decoded video frame waiting to be rendered; before it is replaced it has to be rendered,
   * dismissed or released, as loopInternal, seekInternal and releaseInternal do.
   */
  private FrameInfo mVideoFrameInfo;
  private EditPlayerGLManager mEditPlayerGLManager = null;
  /**
   * Counts how often renderVideoFrame slept before rendering; it is only ever incremented here.
   */
  private long mRenderSleepCnt = 0;

  /**
   * Surface size from setDisplay, handed to the GL manager's init in prepareReal.
   */
  private int mSurfaceWidth = 0;
  private int mSurfaceHeight = 0;

  /**
   * A non-null list selects clip-sequence mode with VideoLoad, transitions and whole-sequence
   * positions; otherwise mMediaSource is played alone.
   */
  private List<SourceInfo> mVideoSourceInfoList = null;

  /**
   * Set when the end is reached, so the next playInternal rewinds to 0 before playing.
   */
  private boolean mPlaybackCompleted;
  /**
   * While true the loop does not reschedule itself; start clears it, and pause, release and
   * completion set it.
   */
  private boolean mPaused = false;

  /**
   * mVideoLoad hands out PlayInfo objects in clip order; mCurrentPlayInfo is the clip being played
   * and mNextPlayInfo the preloaded one whose decoder serves the transition.
   */
  VideoLoad mVideoLoad;
  VideoLoad.PlayInfo mCurrentPlayInfo;
  VideoLoad.PlayInfo mNextPlayInfo;

  IMediaSource mMediaSource = null;

  /**
   * Last level from setVolume, reapplied to each new AudioPlayback; a stored 0 is not pushed to
   * new instances.
   */
  private int mAudioVolumeLevel = 0;

  /**
   * Clock the video frames are timed against; restarted at each play, seek, speed change and clip
   * switch.
   */
  private StandaloneMediaClock mStandaloneMediaClock;

  private EditEffectWrapper mEditEffectWrapper = null;

  private String mLyricFilePath = null;

  /**
   * Speed last handed to the audio sink; loopInternal compares it with the clock's speed to notice
   * changes.
   */
  private float mPlaybackSpeed = 1f;

  public EditPlayer(Context context) {
    mPlaybackThread = null;
    // The event handler is built on the main looper, so messages posted to it from the playback
    // steps are handled there.
    mEventHandler = new EventHandler(this, Looper.getMainLooper());
    mStandaloneMediaClock = new StandaloneMediaClock();
    mCurrentState = State.IDLE;

    mContext = context;
  }

  /**
   * 设定播放状态
   * 
   * @param toState 目标状态
   */
  private void setCurrentState(EditPlayer.State toState) {
    // Logs ordinals rather than names; the order in State maps them back, for example 3 is
    // PREPARED.
    SVLog.i(TAG, "currentState " + mCurrentState.ordinal() + " -> " + toState.ordinal());
    mCurrentState = toState;
  }

  /**
   * 获取当前状态
   * 
   * @return 当前状态
   */
  private EditPlayer.State getCurrentState() {
    SVLog.i(TAG, "currentState " + mCurrentState.ordinal());
    return mCurrentState;
  }

  /**
   * set data source.
   * 
   * @param mediaSource
   * @throws IllegalStateException if it is called in an invalid state
   */
  public void setDataSource(IMediaSource mediaSource) throws IllegalStateException {
    // Accepted only in IDLE, which the constructor and reset set; a second call or a call after
    // prepare throws.
    if (mCurrentState != State.IDLE) {
      throw new IllegalStateException();
    }
    // set data source
    mMediaSource = mediaSource;
    setCurrentState(State.INITIALIZED);
  }

  /**
   * set data source.
   * 
   * @param videoSourceList
   * @throws IllegalStateException if it is called in an invalid state
   */
  public void setDataSource(List<SourceInfo> videoSourceList) throws IllegalStateException {
    if (mCurrentState != State.IDLE) {
      throw new IllegalStateException();
    }
    // set data source
    mVideoSourceInfoList = videoSourceList;
    setCurrentState(State.INITIALIZED);
  }

  /**
   * 设置播放速度
   * 
   * @param speed 播放速度
   */
  public void setPlaybackSpeed(float speed) {
    // Negative speeds are rejected; zero passes.
    if (speed < 0) {
      throw new IllegalArgumentException("speed is negative:" + speed);
    }
    // Re-anchors the clock at the current decoding position so time at the new speed is measured
    // from there; the audio sink receives the new speed on loopInternal's next step.
    mStandaloneMediaClock.setSpeed(speed);
    mStandaloneMediaClock.startAt(mCurrentDecoderPosition);
  }

  private void prepareReal() throws IOException, IllegalStateException {
    SVLog.i(TAG, "prepareReal");
    // check if any decoders available
    if (mDecoders.getDecoders().isEmpty()) {
      throw new IOException("cannot decode any stream");
    }
    // set min pts
    mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS, mCurrentPlayInfo.mVideoMinPTS);
    // get video width and height, notify video size changed event
    if (mDecoders.getVideoDecoder() != null && mDecoders.getVideoDecoder() instanceof IVideoDecoder) {
      IVideoDecoder videoDecoder = (IVideoDecoder) mDecoders.getVideoDecoder();
      int videoWidth = videoDecoder.getWidth();
      int videoHeight = videoDecoder.getHeight();
      int degrees = videoDecoder.getRotateAngle();
      // Any positive angle other than 180 swaps width and height: a 1920x1080 stream tagged 90 or
      // 270 is reported as 1080x1920, while 0, 180 and negative angles keep the stream's size.
      if (degrees > 0 && degrees != 180) {
        int tempVideoWidth = videoWidth;
        videoWidth = videoHeight;
        videoHeight = tempVideoWidth;
      }

      // prepareInternal creates the GL manager before calling here, so the size event and effect
      // wrapper setup run whenever a video decoder exists.
      if (mEditPlayerGLManager != null) {
        mEditPlayerGLManager.init(videoWidth, videoHeight, mSurfaceWidth, mSurfaceHeight);
        if (mEditEffectWrapper != null) {
          mEditEffectWrapper.init(mEditPlayerGLManager);
        }
        // 5: video size changed
        mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_SET_VIDEO_SIZE, videoWidth, videoHeight));
      }
    }

    // Stops before decoding anything if release() has already moved the state to RELEASING.
    if (mCurrentState == State.RELEASING) {
      return;
    }

    // One frame is decoded and released at once before PREPARED is reported; without a video
    // decoder decodeFrame(false) is called instead.
    if (mDecoders.getVideoDecoder() != null) {
      FrameInfo frameInfo = mDecoders.decodeFrame(true);
      mDecoders.getVideoDecoder().releaseFrame(frameInfo);
    } else {
      mDecoders.decodeFrame(false);
    }

    SVLog.i(TAG, "prepareReal end");
  }

  /**
   * Builds play info, decoders and audio sink for the chosen source, then reports PREPARED or an
   * error; any failure tears everything down through releaseInternal, and in every case the
   * prepare lock is notified.
   */
  public void prepareInternal() {
    SVLog.i(TAG, "prepareInternal");
    if (mCurrentState == State.RELEASING) {
      return;
    }

    try {
      // An existing GL manager is kept; otherwise it is built from the surface and lyric path
      // known at this moment.
      if (mEditPlayerGLManager == null) {
        mEditPlayerGLManager = new EditPlayerGLManager(mSurface, mLyricFilePath);
      }

      VideoLoad.PlayInfo audioPlayInfo = null;
      if (mMediaSource != null) {
        // A single source always starts at 0; any earlier play info is released before it is
        // replaced.
        audioPlayInfo = VideoLoad.createPlayInfo(mMediaSource, 0L);
        if (audioPlayInfo != null) {
          if (mCurrentPlayInfo != null) {
            mCurrentPlayInfo.release();
          }
          mCurrentPlayInfo = audioPlayInfo;
        }

      } else if (mVideoSourceInfoList != null) {

        // VideoLoad receives the clip list; the first takePlayInfo is the current clip and the
        // second is the next one, preloaded for the transition.
        mVideoLoad = new VideoLoad(mContext, mEditPlayerGLManager, mVideoSourceInfoList);
        audioPlayInfo = mVideoLoad.takePlayInfo();
        if (audioPlayInfo != null) {
          if (mCurrentPlayInfo != null) {
            mCurrentPlayInfo.release();
          }
          mCurrentPlayInfo = audioPlayInfo;
        }

        mNextPlayInfo = mVideoLoad.takePlayInfo();
      }

      mDecoders = new Decoders();

      IDecoder videoDecoder = null;
      // For a single source the video decoder is built here from the extractor, and a failure
      // leaves the player audio-only rather than failing; for a clip list the decoder comes
      // ready-made in the play info.
      if (mVideoSourceInfoList == null) {
        if (mCurrentPlayInfo.mVideoTrackIndex != -1) {
          try {
            videoDecoder = new VideoDecoder(mCurrentPlayInfo.mVideoExtractor, mCurrentPlayInfo.mVideoTrackIndex,
                mEditPlayerGLManager, -1);
          } catch (Exception e) {
            videoDecoder = null;
            SVLog.e(TAG, "cannot create video decoder: " + e.getMessage());
          }
        }
      } else {
        if (audioPlayInfo != null) {
          videoDecoder = audioPlayInfo.mVideoDecoder;
        }
      }

      if (videoDecoder != null) {
        mDecoders.addDecoder(videoDecoder);
      }

      // NOTE: higher priority to video
      if (mCurrentPlayInfo.mAudioTrackIndex != -1) {
        // A new sink gets the saved volume; if the audio decoder cannot be built, the sink is
        // dropped and playback continues without audio.
        mAudioPlayback = new AudioPlayback();
        if (mAudioPlayback != null && mAudioVolumeLevel != 0) {
          mAudioPlayback.setVolume(mAudioVolumeLevel);
        }

        try {
          AudioDecoder audioDecoder = new AudioDecoder(mCurrentPlayInfo.mAudioExtractor,
              mCurrentPlayInfo.mAudioTrackIndex, mAudioPlayback);
          mDecoders.addDecoder(audioDecoder);
        } catch (Exception e) {
          SVLog.e(TAG, "cannot create audio decoder: " + e.getMessage());
          mAudioPlayback = null;
        }
      }

      // The next clip's decoder is registered for transitions before the first frame is decoded in
      // prepareReal.
      if (mNextPlayInfo != null) {
        mDecoders.setVideoDecoderForTransition(mNextPlayInfo.mVideoDecoder);
      }

      prepareReal();

      // Reached only when prepareReal returned without throwing.
      setCurrentState(State.PREPARED);
      // 1: prepared
      mEventHandler.sendEmptyMessage(EventHandler.MEDIA_PREPARED);
    } catch (IOException ioe) {
      // IOException is reported as MEDIA_ERROR with arg2 -102 and every other failure with 0; each
      // path then tears down through releaseInternal.
      SVLog.e(TAG, "prepareAsync() failed: cannot decode stream(s)," + ioe.getMessage());

      // 100: error
      mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_ERROR, 0, -102));
      releaseInternal();
    } catch (IllegalStateException e) {
      SVLog.e(TAG, "prepareAsync() failed: something is in a wrong state," + e.getMessage());
      mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_ERROR, 0, 0));
      releaseInternal();
    } catch (IllegalArgumentException e) {
      SVLog.e(TAG, "prepareAsync() failed: surface might be gone," + e.getMessage());
      mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_ERROR, 0, 0));
      releaseInternal();
    } catch (Throwable throwable) {
      SVLog.e(TAG, "prepareAsync() failed: all," + throwable.getMessage());
      mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_ERROR, 0, 0));
      releaseInternal();
    }
    // Notified after success and failure alike, so a caller blocked in prepare() always wakes.
    synchronized (mSyncPrepareLock) {
      mSyncPrepareLock.notify();
    }
  }


  /**
   * Prepares the player for playback, synchronously.
   * 
   * @throws IllegalStateException if it is called in an invalid state
   */
  public void prepare() throws IllegalStateException {

    // Accepted from INITIALIZED or after stop; if a playback thread already exists the call only
    // logs and leaves the state at PREPARING.
    if (mCurrentState == State.INITIALIZED || mCurrentState == State.STOPPED) {

      setCurrentState(State.PREPARING);

      // create playback thread and prepare sync
      if (mPlaybackThread == null) {
        // Starts paused with the render-start flag armed; start() later clears mPaused.
        mPlaybackThread = new PlaybackThread(this);

        mPlaybackCompleted = false;
        mRenderingStarted = true;
        mPaused = true;

        mPlaybackThread.start();
        // The prepare request is posted while holding the lock, so prepareInternal's notify, which
        // needs the same lock when run on another thread, cannot happen before this thread is
        // waiting.
        synchronized (mSyncPrepareLock) {

          mPlaybackThread.prepare();
          try {
            // An interrupt abandons the wait and moves the player to ERROR.
            mSyncPrepareLock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
            SVLog.e(TAG, e.getMessage());
            setCurrentState(State.ERROR);
            return;
          }
        }
      } else {
        SVLog.i(TAG, "prepare mPlaybackThread has existed");
      }
    } else {
      throw new IllegalStateException("prepare mCurrentState:" + mCurrentState);
    }
  }

  /**
   * Prepares the player for playback, asynchronously.
   * 
   * @throws IllegalStateException if it is called in an invalid state
   */
  public void prepareAsync() throws IllegalStateException {

    if (mCurrentState == State.INITIALIZED || mCurrentState == State.STOPPED) {

      setCurrentState(State.PREPARING);

      // create playback thread and prepare async
      if (mPlaybackThread == null) {

        // Same setup as prepare, but returns at once; the outcome arrives through the prepared or
        // error listener.
        mPlaybackThread = new PlaybackThread(this);
        mPlaybackCompleted = false;
        mRenderingStarted = true;
        mPaused = true;

        mPlaybackThread.start();
        mPlaybackThread.prepare();

      } else {
        SVLog.i(TAG, "prepareAsync mPlaybackThread has existed");
      }

    } else {
      throw new IllegalStateException("prepareAsync mCurrentState:" + mCurrentState);
    }
  }

  /**
   * Sets the {@link Surface} to be used as the sink for the video portion of the media.
   * 
   * @param surface The {@link Surface} to be used as the video sink.
   * @param width surface width
   * @param height surface height
   */
  public void setDisplay(Surface surface, int width, int height) {
    SVLog.i(TAG, "setDisplay surface: " + surface + " surfaceWidth: " + width + " surfaceHeight: " + height);

    // Kept for the GL manager that prepareInternal builds; if the manager already exists it is
    // switched over asynchronously.
    mSurface = surface;
    mSurfaceWidth = width;
    mSurfaceHeight = height;

    if (mEditPlayerGLManager != null) {
      mEditPlayerGLManager.asyncUpdateSurface(surface, width, height);
    }
  }

  public void start() {
    SVLog.i(TAG, "EditPlayer start");
    // Only PREPARED is accepted; any other state becomes ERROR before the exception, so a rejected
    // call also changes the state.
    if (mCurrentState == State.PREPARED) {
      mPaused = false;
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      SVLog.i(TAG, "EditPlayer start, currentState= " + fromState + ", PREPARED State is needed, so throw a exception");
      throw new IllegalStateException("start mCurrentState:" + fromState);
    }

    // mPaused is cleared before play is posted because loopInternal stops rescheduling while it is
    // true.
    if (mPlaybackThread != null) {
      mPlaybackThread.play();
    }
  }

  public void pause() {
    // Same rule as start: only PREPARED is accepted, otherwise the state becomes ERROR and an
    // exception is thrown.
    if (mCurrentState == State.PREPARED) {
      mPaused = true;
      mPlaybackThread.pause();
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      SVLog.i(TAG, "EditPlayer pause, currentState=" + mCurrentState + ", PREPARED state is needed, so throw a exception!!");
      throw new IllegalStateException("pause mCurrentState:" + fromState);
    }
  }

  private void seekTo(long usec) {
    if (mCurrentState.ordinal() >= State.PREPARED.ordinal() || mCurrentState.ordinal() < State.RELEASING.ordinal()) {
      SVLog.i(TAG, "seekTo " + usec);

      if (mEventHandler != null) {
        // 3: seek
        mEventHandler.sendEmptyMessage(EventHandler.MEDIA_SEEK_START);
      }
      // Set before the request is posted, so the position getters report the target at once,
      // before seekInternal runs.
      mSeeking = true;
      mSeekTargetTime = usec;
      if (mPlaybackThread != null) {
        mPlaybackThread.seekTo(usec);
      }
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("seekTo mCurrentState:" + fromState);
    }
  }

  /**
   * Seeks to specified time position.
   * 
   * @param msec the offset in milliseconds to seek to.
   */
  public void seekTo(int msec) {
    // Widened to long before multiplying, so a large offset such as 3,000,000 ms gives
    // 3,000,000,000 µs instead of overflowing int.
    seekTo(1000 * (long) msec);
  }

  /**
   * 获取是否正在播放
   * 
   * @return 是否正在播放
   * @throws IllegalStateException if it is called in an invalid state
   *
   */
  public boolean isPlaying() {
    // Throws in RELEASING, RELEASED and ERROR, moving the state to ERROR.
    if (mCurrentState.ordinal() >= State.RELEASING.ordinal()) {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      SVLog.i(TAG, "MediaPlayer.isPlaying, currentState=" + mCurrentState + " so throw a exception!!");
      throw new IllegalStateException("isPlaying mCurrent: " + fromState);
    }

    // True only while a playback thread exists and start has cleared the paused flag; completion
    // sets the flag, so this turns false at the end.
    return (!(mPlaybackThread == null || mPaused));
  }

  /**
   * Stops playback by releasing the player.
   */
  public void stop() {
    // stop fully releases, so a later prepare needs the STOPPED state set afterwards and the
    // surface and context kept for it.
    Surface surface = mSurface;
    Context context = mContext;
    release();
    mSurface = surface;
    mContext = context;

    setCurrentState(State.STOPPED);

    return;
  }

  public void release() {
    SVLog.i(TAG, "Editplayer.release begin,  currentState=" + mCurrentState);

    // Repeated calls while releasing or after release return at once.
    if (mCurrentState == State.RELEASING || mCurrentState == State.RELEASED) {
      return;
    }

    setCurrentState(State.RELEASING);

    if (mPlaybackThread != null) {
      synchronized (mReleaseSyncLock) {
        try {
          if (!mPlaybackThread.isAlive()) {
            SVLog.i(TAG, "release is not in active");
            return;
          }

          // The release request is posted under the lock, so releaseInternal's notify on the same
          // lock cannot arrive before this wait begins; mPaused stops further loop scheduling.
          mPlaybackThread.interrupt();
          mPaused = true;
          mPlaybackThread.release();
          SVLog.i(TAG, "release mReleaseSyncLock wait" + this);
          mReleaseSyncLock.wait();

          // Reached only after releaseInternal's notify, so a later prepare builds a fresh thread.
          mPlaybackThread = null;
        } catch (InterruptedException e) {
          SVLog.e(TAG, "release error:" + e.getMessage());
        }
      }
    }

    mContext = null;

    setCurrentState(State.RELEASED);
    SVLog.i(TAG, "Editplayer.release end");
  }

  /**
   * Resets the MediaPlayer to its uninitialized state. After calling this method, you will have to initialize
   * it again by setting the data source and calling prepare().
   */
  public void reset() {
    // Goes through stop's full release, then back to IDLE so setDataSource is accepted again.
    stop();

    setCurrentState(State.IDLE);

    return;
  }

  /**
   * 获取总时长
   * 
   * @return 总时长，毫秒
   */
  public int getDuration() {
    if (mCurrentState.ordinal() <= State.PREPARING.ordinal() && mCurrentState.ordinal() >= State.RELEASING.ordinal()) {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("getDuration mCurrentState:" + fromState);
    }

    int durationMs = 0;
    // A clip list reports the TransitionTimeUtils total in whole milliseconds; a single source
    // uses the video track duration, else the audio one, in microseconds divided by 1000, so
    // 15,500,000 µs gives 15500; no play info or no duration gives 0.
    if (mVideoSourceInfoList != null) {
      durationMs = (int) (TransitionTimeUtils.getTotalDurationUs(mVideoSourceInfoList) / 1000);
    } else {
      if (mCurrentPlayInfo == null) {
        return 0;
      }

      if (mCurrentPlayInfo.mVideoFormat != null && mCurrentPlayInfo.mVideoFormat.containsKey(MediaFormat.KEY_DURATION)) {
        durationMs = (int) (mCurrentPlayInfo.mVideoFormat.getLong(MediaFormat.KEY_DURATION) / 1000);
      } else if (mCurrentPlayInfo.mAudioFormat != null
          && mCurrentPlayInfo.mAudioFormat.containsKey(MediaFormat.KEY_DURATION)) {
        durationMs = (int) (mCurrentPlayInfo.mAudioFormat.getLong(MediaFormat.KEY_DURATION) / 1000);
      }
    }

    return durationMs;
  }

  /**
   * Gets the current playback position.
   * 
   * @return the current position in milliseconds
   * @throws IllegalStateException if it is called in an invalid state
   */
  public int getCurrentPosition() {
    if (mCurrentState.ordinal() <= State.RELEASING.ordinal()) {
      // While a seek is pending the target is reported, so a 2,500,000 µs target returns 2500.
      if (mSeeking) {
        return (int) (mSeekTargetTime / 1000);
      }
      // A single source reports the decoder position directly; a clip list maps it through the
      // current clip index to the sequence timeline, and a mapping failure returns 0.
      if (mVideoSourceInfoList == null) {
        return (int) (mCurrentDecoderPosition / 1000);
      }

      int currentTime;
      try {
        currentTime = (int) (TransitionTimeUtils.ptsToUnityPts(mCurrentDecoderPosition, mVideoSourceInfoList,
            mCurrentPlayInfo.mSequenceIndex) / 1000);
      } catch (Throwable e) {
        SVLog.e(TAG, "getCurrentPosition error:" + e.getMessage());
        currentTime = 0;
      }

      return currentTime;
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("getCurrentPosition mCurrentState:" + fromState);
    }
  }

  /**
   * Gets the current video playback position.
   * 
   * @return the current video position in milliseconds
   * @throws IllegalStateException if it is called in an invalid state
   */
  public int getCurrentVideoPostion() {
    if (mCurrentState.ordinal() <= State.RELEASING.ordinal()) {
      int positionMs;

      if (mSeeking) {
        positionMs = (int) (mSeekTargetTime / 1000);
        return positionMs;
      }

      if (mVideoSourceInfoList == null) {
        positionMs = (int) (mCurrentVideoDecoderPosition / 1000);
        return positionMs;
      }

      // Same mapping as getCurrentPosition but on the video-only position, and mapping errors are
      // not caught here.
      positionMs = (int) (TransitionTimeUtils.ptsToUnityPts(mCurrentVideoDecoderPosition, mVideoSourceInfoList,
          mCurrentPlayInfo.mSequenceIndex) / 1000);

      return positionMs;
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("getCurrentPosition mCurrentState:" + fromState);
    }
  }

  /**
   * Gets the current index for video playback.
   * 
   * @return current video index
   * @throws IllegalStateException if it is called in an invalid state
   */
  public int getCurrentVideoIndex() {
    if (mCurrentState.ordinal() <= State.RELEASING.ordinal()) {
      // Index of the clip being played; it changes when dealVideoConnectPoint or compositeSeek
      // swap in new play info.
      return mCurrentPlayInfo.mSequenceIndex;
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("getCurrentPosition mCurrentState:" + fromState);
    }
  }

  /**
   * Restart from the beginning if playback completed, then continue playback.
   * 
   * @throws IOException if any decoder I/O exception
   * @throws InterruptedException
   */
  public void playInternal() throws IOException, InterruptedException {
    // Starts or resumes playback: rewinds after completion, restarts the clock at the current
    // video timestamp, resumes audio at the clock's speed and runs the first loop step.
    SVLog.i(TAG, "playInternal");
    // After completion both positions are zeroed and the decoders rewound; a clip list rewinds
    // through compositeSeek to clip 0 with no next-clip position, rebuilding play info if a later
    // clip is current.
    if (mPlaybackCompleted) {
      mCurrentDecoderPosition = 0;
      mCurrentVideoDecoderPosition = 0;
      if (mVideoSourceInfoList != null) {
        TransitionPts transitionPts = new TransitionPts();
        transitionPts.videoIndex = 0;
        transitionPts.nextPtsUs = -1;
        transitionPts.currentPtsUs = 0;
        compositeSeek(transitionPts);
      } else {
        mDecoders.seekTo(0);
      }

      mDecoders.renderFrames();

      mPlaybackCompleted = false;
      SVLog.i(TAG,
          "mAudioMinPTS:" + mCurrentPlayInfo.mAudioMinPTS + ", mVideoMinPTS" + mCurrentPlayInfo.mVideoMinPTS);
    }

    // start from current pts, including on completion
    long startPosition = mDecoders.getCurrentVideoDecodingPTS();
    // 当前段无转场且视频尚未有解码位置时，从0开始
    if (mVideoSourceInfoList != null && mCurrentPlayInfo != null) {
      // For a clip list, a clip without a transition whose video decoder has no timestamp yet
      // (Long.MIN_VALUE) starts the clock at 0.
      SourceInfo currentSource = mVideoSourceInfoList.get(mCurrentPlayInfo.mSequenceIndex);
      if (currentSource.mTransitionDurationS <= 0 && startPosition == Long.MIN_VALUE) {
        startPosition = 0;
      }
    }

    // The clock speed is recorded here so loopInternal reacts only to later changes.
    mStandaloneMediaClock.startAt(startPosition);
      mPlaybackSpeed = mStandaloneMediaClock.getSpeed();
      // Cancels a delayed audio pause queued by pauseInternal(true), so the old message cannot
      // pause audio after this resume; pending loop messages are then removed so only the chain
      // started by loopInternal stays scheduled.
      if (mAudioPlayback != null) {
        // 7: delayed pause
        mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_PAUSE_AUDIO);
        mAudioPlayback.setPlaybackSpeed(mPlaybackSpeed);
        mAudioPlayback.play();
      }

    // 4: decode
    mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_LOOP);
    // start loop playback, pause/stop will break the loop
    loopInternal();
  }

  /**
   * Decode and render one step of playback, then schedule the next step.
   * 
   * @throws IOException if any decoder I/O exception
   * @throws InterruptedException
   */
  public void loopInternal() throws IOException, InterruptedException {

    // update video frames if vacant
    if (mDecoders.getVideoDecoder() != null && mVideoFrameInfo == null) {
      // When no frame is waiting, one is decoded and tagged with its clip index and its time on
      // the sequence timeline.
      mVideoFrameInfo = mDecoders.decodeFrame(false);
      if (mVideoFrameInfo != null) {
        mVideoFrameInfo.sourceIndex = mCurrentPlayInfo.mSequenceIndex;
        mVideoFrameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(mVideoFrameInfo.ptsUs,
            mVideoSourceInfoList, mCurrentPlayInfo.mSequenceIndex);
      }

      // No frame yet and not at end of stream: audio keeps being fed and the step retries after 10
      // ms without touching positions.
      if (mVideoFrameInfo == null && !mDecoders.isEOS()) {
        mDecoders.decodeAudioFrame();

        mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, 10);
        return;
      }
    }

    // A frame more than 60,000 µs ahead of the clock is held: with the clock at 1,000,000 µs a
    // frame at 1,080,000 µs waits while audio decodes, and is taken once the gap is 60,000 µs or
    // less.
    long startTimeForDecoding = SystemClock.elapsedRealtime();
    // 视频帧超前时钟60ms时，不处理视频只继续解码音频
    if (mVideoFrameInfo != null && mStandaloneMediaClock.getOffsetFrom(mVideoFrameInfo.ptsUs) > 60 * 1000) {
      mDecoders.decodeAudioFrame();
      mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, 10);
      return;
    }

    // Positions are refreshed only on steps that get past the waits above.
    mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
    mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
    // 渲染
    if (mDecoders.getVideoDecoder() != null && mVideoFrameInfo != null) {
      // renderVideoFrame may sleep for up to the 60 ms lead allowed above; the slot is then
      // cleared so a new frame can be decoded.
      renderVideoFrame(mVideoFrameInfo);
      mVideoFrameInfo = null;

      // Start to render video
      if (mRenderingStarted) {
        mRenderingStarted = false;
        // 200: info, 3: rendering start
        mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_INFO, 3, 0));
      }
    }

    // 播放速度变化时同步音频速度
    if (mPlaybackSpeed != mStandaloneMediaClock.getSpeed()) {
      // Speed changes made by setPlaybackSpeed reach the audio sink here.
      mPlaybackSpeed = mStandaloneMediaClock.getSpeed();
      if (mAudioPlayback != null) {
        mAudioPlayback.setPlaybackSpeed(mPlaybackSpeed);
      }
    }

    if (mAudioPlayback != null) {
      // Once audio reports a presentation time, the clock is re-anchored from it through
      // startAtIncrase on every step, so video is timed against the audio being played.
      long currentTimeUs = mAudioPlayback.getCurrentPresentationTimeUs();
      if (currentTimeUs > AudioPlayback.PTS_NOT_SET) {
        mStandaloneMediaClock.startAtIncrase(currentTimeUs);
      }
    }

    // A clip switch or the end of playback takes the place of decoding the next frame on this
    // step.
    if (!tryDealVideoConnectPoint()) {
      mVideoFrameInfo = mDecoders.decodeFrame(false);
      if (mVideoFrameInfo != null) {
        mVideoFrameInfo.sourceIndex = mCurrentPlayInfo.mSequenceIndex;
        mVideoFrameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(mVideoFrameInfo.ptsUs,
            mVideoSourceInfoList, mCurrentPlayInfo.mSequenceIndex);
      }
    }
    // schedule the next step about every 10ms
    if (!mPaused) {
      // Steps are spaced about 10 ms from their start: a 4 ms step waits 6 ms and a 12 ms step
      // reschedules at once. While paused nothing is scheduled, and the chain ends until a play or
      // seek restarts it.
      long sleepTime = 10 - (SystemClock.elapsedRealtime() - startTimeForDecoding);
      if (sleepTime > 0) {
        mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, sleepTime);
      } else {
        mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_LOOP, 0);
      }
    }
  }

  /**
   * 处理段位连接点
   * 
   * @return 返回是否已处理段结束或播放结束
   * @throws IOException
   */
  private boolean tryDealVideoConnectPoint() throws IOException {
    // Returns true when this step ended a clip or the whole playback. With a clip list both a
    // passed clip end and decoder end of stream go to dealVideoConnectPoint, so the end-of-stream
    // branch below is reached only for a single source.
    boolean isSegOrPlayEnd = isSegmentPlayEnd();
    if (isSegOrPlayEnd) {
      dealVideoConnectPoint();

      return true;
    }

    // reaches the end of stream(s)
    if (mDecoders.isEOS()) {
      // playback completed, recycle resources
      stopInternal();

      // do pause & reset
      mPaused = true;

      // 2: playback completed
      mEventHandler.sendEmptyMessage(EventHandler.MEDIA_PLAYBACK_COMPLETE);
      // Set after the completion event so the next playInternal rewinds to 0.
      mPlaybackCompleted = true;
      return true;
    }

    return false;
  }

  /**
   * 判断段是否播放结束
   * 
   * @return 返回true表示到达段落末尾
   */
  private boolean isSegmentPlayEnd() {
    // A clip ends once the video position reaches its end on the clip's own timeline: start 2 s
    // and duration 5 s give 7,000,000 µs. The index check keeps get() inside the list.
    boolean isSegOrPlayEnd = (mVideoSourceInfoList != null
        && mCurrentPlayInfo.mSequenceIndex < mVideoSourceInfoList.size() // 正常渲染
        && mCurrentVideoDecoderPosition >= (mVideoSourceInfoList.get(mCurrentPlayInfo.mSequenceIndex).mStartTimeS + mVideoSourceInfoList
            .get(mCurrentPlayInfo.mSequenceIndex).mDurationS)
            * 1000 * 1000);
    // Decoder end of stream also ends a clip, but only in clip-list mode.
    isSegOrPlayEnd = isSegOrPlayEnd || (mDecoders.isEOS() && mVideoSourceInfoList != null);
    return isSegOrPlayEnd;
  }

  /**
   * Seek to specified time for all decoders, then continue playback.
   * 
   * @param usec
   * @throws IOException
   * @throws InterruptedException
   */
  public void seekInternal(long usec) throws IOException, InterruptedException {
    SVLog.i(TAG, "seekInternal:" + usec);
    // Cleared so a following playInternal does not rewind to 0 over the seek.
    mPlaybackCompleted = false;

    // dismiss current frame
    if (mVideoFrameInfo != null) {
      // The waiting frame belongs to the old position and is dismissed instead of rendered.
      mDecoders.getVideoDecoder().dismissFrame(mVideoFrameInfo);
      mVideoFrameInfo = null;
    }

    // Audio is paused during the seek; playInternal resumes it.
    if (mAudioPlayback != null) {
      mAudioPlayback.pause(true);
    }

    // Clip-list targets are on the sequence timeline and are mapped to a clip index and a time
    // inside that clip; a target that maps to null leaves the decoders where they are.
    if (mVideoSourceInfoList != null) {
      TransitionPts transitionPts = TransitionTimeUtils.unityPtsToPts(usec, mVideoSourceInfoList);
      if (transitionPts != null) {
        SVLog.i(TAG, "seekInternal usec:" + usec + ",mCurrentVideoIndex:" + mCurrentPlayInfo.mSequenceIndex
            + ",transitionPts:" + transitionPts.toString());
        compositeSeek(transitionPts);
      }
    } else {
      mDecoders.seekTo(usec);
    }

    // The clock restarts at the video position the seek landed on.
    long currentPosition = mDecoders.getCurrentVideoDecodingPTS();
      mStandaloneMediaClock.startAt(currentPosition);

    // next message is render or not (5: update surface)
    boolean nextRender = mPlaybackThread.hasMessages(PlaybackThread.PLAYBACK_SEEK) ? true : false;

    // A seek request still queued means another seek follows this one; with mSeekInTime at its
    // initial true value frames are rendered anyway.
    if (nextRender && (!mSeekInTime)) {
      // dismiss all frames for performance
      mDecoders.dismissFrames();
    } else {
      mDecoders.renderFrames();
    }

    // Only a seek with no further seek queued updates positions, clears mSeeking, reports
    // MEDIA_SEEK_COMPLETE and resumes playback; earlier ones leave the getters on the latest
    // target.
    if (!nextRender) {
      mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
      mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();

      // set mSeeking=false before start playback, for getCurrentPosition()
      mSeeking = false;

      if (mEventHandler != null) {
        // 4: seek complete
        mEventHandler.sendEmptyMessage(EventHandler.MEDIA_SEEK_COMPLETE);
      }

      if (!mPaused) {
        // continue playback after synchronized update surface
        playInternal();
      }
    }
  }

  /**
   * pause player for playback
   */
  public void pauseInternal(boolean isStall) {
    // Stops the loop chain. With isStall audio is paused later by PLAYBACK_PAUSE_AUDIO after the
    // queued plus playing buffer time in ms, plus 1: 40,000 µs and 60,500 µs give 100 + 1 = 101
    // ms. Otherwise audio pauses at once.
    mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_LOOP);
    if (mAudioPlayback != null) {
      if (isStall) {
        mPlaybackThread.sendEmptyMessageDelayed(PlaybackThread.PLAYBACK_PAUSE_AUDIO,
            (mAudioPlayback.getQueueBufferTimeUs() + mAudioPlayback.getPlaybackBufferTimeUs())/1000 + 1 );
      } else {
        mAudioPlayback.pause(false);
      }
    }
  }
  
  public void stopInternal() {
    // Used at completion: stops the loop, then pauses and stops audio, but keeps the decoders so
    // playInternal can rewind and replay.
    mPlaybackThread.removeMessages(PlaybackThread.PLAYBACK_LOOP);
    if (mAudioPlayback != null) {
      mAudioPlayback.pause();
      mAudioPlayback.stop();
    }
  }

  /**
   * pause decoders for playback
   */
  public void pauseInternal() {
    pauseInternal(false);
  }

  /**
   * pause audio playback
   */
  public void pauseInternalAudio() {
    if (mAudioPlayback != null) {
      mAudioPlayback.pause();
    }
  }

  /**
   * 释放Player
   */
  public void releaseInternal() {
    // Frees the pending frame, decoders, audio sink, current play info, VideoLoad and GL manager,
    // then quits the playback thread and wakes release().
    SVLog.i(TAG, "releaseInternal begin");

    // 释放当前解码
    if (mDecoders != null) {
      // The pending frame goes back to the video decoder before the decoders are released.
      if (mVideoFrameInfo != null) {
        mDecoders.getVideoDecoder().releaseFrame(mVideoFrameInfo);
        mVideoFrameInfo = null;
      }
      mDecoders.release();
    }

    // release audio playback
    if (mAudioPlayback != null) {
      mAudioPlayback.stopAndRelease();
    }

    // 释放当前播放信息
    if (mCurrentPlayInfo != null) {
      mCurrentPlayInfo.release();
      mCurrentPlayInfo = null;
    }

    if (mVideoLoad != null) {
      mVideoLoad.release();
    }

    // release edit player GL manager
    if (mEditPlayerGLManager != null) {
      mEditPlayerGLManager.release();
      mEditPlayerGLManager = null;
    }

    mSurface = null;

    // interrupt and quit to avoid all further execution of messages in the queue and exit
    SVLog.i(TAG, "interrupt and quit to avoid all further execution of messages in the queue and exit");
    if (mPlaybackThread != null) {
      mPlaybackThread.quitThread();
    }
    SVLog.i(TAG, "PlaybackThread destroyed");

    // Wakes release(), which waits on this lock; after a failed preparation nobody waits, and the
    // notify has no effect.
    synchronized (mReleaseSyncLock) {
      SVLog.i(TAG, "releaseInternal mReleaseSyncLock notify" + this);
      mReleaseSyncLock.notify();
    }
  }

  /**
   * Wait until the frame is due on the media clock, then render it.
   * 
   * @param frameInfo the video frame info
   * @throws InterruptedException
   */
  private void renderVideoFrame(FrameInfo frameInfo) throws InterruptedException {
    // End-of-stream markers carry no picture and are dismissed instead of rendered.
    if (frameInfo.endOfStream) {
      // seek to the end of stream(s)
      mDecoders.getVideoDecoder().dismissFrame(frameInfo);
      return;
    }

    // add the thread.sleep function for delay control
    long sleepTime = mStandaloneMediaClock.getOffsetFrom(frameInfo.ptsUs);
    // Offsets are in microseconds: more than 1 ms behind the clock posts MEDIA_INFO with arg1 700,
    // but the frame is still rendered.
    if (sleepTime < -1000) {
      // the frame is late, report it (200: info)
      if (mEventHandler != null) {
        mEventHandler.sendMessage(mEventHandler.obtainMessage(EventHandler.MEDIA_INFO, 700, 0));
      }
    }

    // More than 5 ms ahead sleeps the playback thread for the lead in ms, so 25,000 µs sleeps 25
    // ms; smaller leads render at once.
    if (sleepTime > 5000) {
      mRenderSleepCnt++;
      Thread.sleep(sleepTime / 1000);
    }

    mDecoders.renderVideoFrame(frameInfo, mVideoSourceInfoList);
    
    // Any queued MEDIA_RENDER_START is removed before sending, so only one is ever pending.
    if (!mIsRenderStarted) {
      mIsRenderStarted = true;
      if (mEventHandler != null) {
        // 6: render timeout charge
        mEventHandler.removeMessages(EventHandler.MEDIA_RENDER_START);
        mEventHandler.sendEmptyMessage(EventHandler.MEDIA_RENDER_START);
      }
    }
  }

  /**
   * Lets other classes post events through the same main-looper handler.
   */
  public void sendEventMessage(final int what, final int arg1, final int arg2) {
    mEventHandler.sendMessage(mEventHandler.obtainMessage(what, arg1, arg2));
  }

  /**
   * Switches from the finished clip to the preloaded next one, or ends playback when no next clip
   * exists.
   */
  private void dealVideoConnectPoint() throws IOException {
    if (mNextPlayInfo != null) {
      
      if (mAudioPlayback != null) {
        mAudioPlayback.pause(true);
      }
      
      // The preloaded decoder becomes the main one before the old play info is released.
      mDecoders.swapVideoDecoder(mNextPlayInfo);
      
      if (mCurrentPlayInfo != null) {
        mCurrentPlayInfo.release();
      }
      
      mCurrentPlayInfo = mNextPlayInfo;

      // Minimum timestamps and the audio decoder and sink come from the new clip.
      mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS, mCurrentPlayInfo.mVideoMinPTS);
      
      // 音频
      initAudioDecoder(mCurrentPlayInfo);

      // A positive mSeekPositionUs on the new clip moves its audio there before playing.
      if (mDecoders.getAudioDecoder() != null && mCurrentPlayInfo != null && mCurrentPlayInfo.mSeekPositionUs > 0) {
        mDecoders.getAudioDecoder().seekTo(mCurrentPlayInfo.mSeekPositionUs);
      }

      // Preloads the clip after the new one; a null result clears the transition decoder.
      mNextPlayInfo = mVideoLoad.takePlayInfo();

      // 设置转场视频解码器
      if (mNextPlayInfo != null) {
        mDecoders.setVideoDecoderForTransition(mNextPlayInfo.mVideoDecoder);
      } else {
        mDecoders.setVideoDecoderForTransition(null);
      }

      mDecoders.renderFrames();

      // 更新参数
      mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
      mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
      
      SourceInfo sourceInfo = mVideoSourceInfoList.get(mCurrentPlayInfo.mSequenceIndex);
      if (sourceInfo.mTransitionDurationS <= 0 && mCurrentDecoderPosition == Long.MAX_VALUE) {
        mCurrentDecoderPosition = 0;
      }
      
      SVLog.i(TAG, "initParamsAndSeek:" + mCurrentDecoderPosition);
      
      // The clock is anchored at the new clip's decoding position, then audio resumes; the
      // clip-change event follows 30 ms later with the new index as arg2.
      mStandaloneMediaClock.startAt(mCurrentDecoderPosition);

      if (mAudioPlayback != null) {
        mAudioPlayback.play();
      }
      // 通知切换到下一个视频 (200: info, 4: play next video)
      mEventHandler.sendMessageDelayed(mEventHandler.obtainMessage(EventHandler.MEDIA_INFO, 4, mCurrentPlayInfo.mSequenceIndex), 30L);
    } else {
      // playback completed, recycle resources
      SVLog.i(TAG, "loopInternal playback completed");

      // Without a next clip, playback ends as a single source does at end of stream.
      stopInternal();

      // do pause & reset
      mPaused = true;
      mEventHandler.sendEmptyMessage(EventHandler.MEDIA_PLAYBACK_COMPLETE);
      mPlaybackCompleted = true;
    }
  }

  /**
   * Seeks a clip list. In the same clip the decoders seek in place; otherwise both play infos are
   * dropped, VideoLoad is flushed to the target index, current and next are rebuilt, and the
   * decoders then seek. The returned frame is marked for display and tagged with clip index and
   * sequence time.
   */
  private void compositeSeek(TransitionPts transitionPts) throws IOException {
    if (transitionPts.videoIndex == mCurrentPlayInfo.mSequenceIndex) {
      FrameInfo frameInfo = mDecoders.seekTo(transitionPts.currentPtsUs);
      if (frameInfo != null) {
        frameInfo.sourceIndex = mCurrentPlayInfo.mSequenceIndex;
        frameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(frameInfo.ptsUs,
            mVideoSourceInfoList, mCurrentPlayInfo.mSequenceIndex);
        frameInfo.needShowImage = true;

        // A nextPtsUs other than -1 tags the frame with the transition decoder's surface index.
        if (transitionPts.nextPtsUs != -1) {
          VideoDecoder decoder = (VideoDecoder) mDecoders.getVideoDecoderForTransition();
          frameInfo.surfaceindex = decoder.getSurfaceWrapper().mSurfaceIndex;
        }
      }
    } else {
      if (mCurrentPlayInfo != null) {
        mCurrentPlayInfo.release();
        mCurrentPlayInfo = null;
      }

      if (mNextPlayInfo != null) {
        mNextPlayInfo.release();
        mNextPlayInfo = null;
      }
      
      // After the flush the next two takePlayInfo results become the current and next clip.
      mVideoLoad.flush(transitionPts.videoIndex);

      VideoLoad.PlayInfo playInfo = mVideoLoad.takePlayInfo();
      if (playInfo != null) {
        mDecoders.swapVideoDecoder(playInfo);

        mCurrentPlayInfo = playInfo;
        mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS, mCurrentPlayInfo.mVideoMinPTS);
        
        // 音频
        initAudioDecoder(mCurrentPlayInfo);

        mNextPlayInfo = mVideoLoad.takePlayInfo();
        if (mNextPlayInfo != null) {
          mDecoders.setVideoDecoderForTransition(mNextPlayInfo.mVideoDecoder);
        }

        long usec = transitionPts.currentPtsUs;
        FrameInfo frameInfo =  mDecoders.seekTo(usec);
        if (frameInfo != null) {
          frameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(frameInfo.ptsUs,
              mVideoSourceInfoList, mCurrentPlayInfo.mSequenceIndex);
          frameInfo.needShowImage = true;
          frameInfo.sourceIndex = mCurrentPlayInfo.mSequenceIndex;

          if (transitionPts.nextPtsUs != -1) {
            VideoDecoder decoder = (VideoDecoder) mDecoders.getVideoDecoderForTransition();
            frameInfo.surfaceindex = decoder.getSurfaceWrapper().mSurfaceIndex;

            // Only this branch sets positions and the clock itself; seekInternal and playInternal
            // restart the clock after compositeSeek returns.
            mCurrentDecoderPosition = mDecoders.getCurrentDecodingPTS();
            mCurrentVideoDecoderPosition = mDecoders.getCurrentVideoDecodingPTS();
            long currentPosition = mDecoders.getCurrentDecodingPTS();
            mStandaloneMediaClock.startAt(currentPosition);
          }
        }
      }
    }
  }
  
  /**
   * Replaces audio for a new clip: the old decoder is removed and released, the sink stopped and
   * dropped, and a new pair is built only when the clip has an audio extractor and track, so a
   * clip without audio leaves mAudioPlayback null.
   */
  private void initAudioDecoder(VideoLoad.PlayInfo playInfo) {
    // 移除旧的音频解码器，加入新的音频解码器
    IDecoder audioDecoder = mDecoders.getAudioDecoder();
    if (audioDecoder != null) {
      mDecoders.removeDecoder(audioDecoder);
      audioDecoder.release();
    }
    
    if (mAudioPlayback != null) {
      mAudioPlayback.stopAndRelease();
      mAudioPlayback = null;
    }
    
    if (playInfo.mAudioExtractor != null && playInfo.mAudioTrackIndex != -1) {
      
      if (mAudioPlayback == null) {
        mAudioPlayback = new AudioPlayback();
      }
      if (mAudioPlayback != null && mAudioVolumeLevel != 0) {
        mAudioPlayback.setVolume(mAudioVolumeLevel);
      }

      // A failed build keeps the new sink but adds no audio decoder.
      try {
        audioDecoder =
            new AudioDecoder(playInfo.mAudioExtractor,
                playInfo.mAudioTrackIndex,
                mAudioPlayback);
        mDecoders.addDecoder(audioDecoder);
      } catch (Exception e) {
        SVLog.e(TAG, "cannot create audio decoder: " + e.getMessage());
      }
    }
  }

  /**
   * Applied to the live sink if any and stored for sinks that preparation or clip switches create
   * later.
   */
  public void setVolume(int leftVolume) {
    SVLog.i(TAG, "mAudioPlayback: " + mAudioPlayback + " setVolume+: " + leftVolume);

      if (mAudioPlayback != null) {
        mAudioPlayback.setVolume(leftVolume);
      }

    mAudioVolumeLevel = leftVolume;
  }

  /**
   * 设置 edit effect wrapper
   * 
   * @param editEffectWrapper 视频编辑特效
   */
  public void setEditEffectWrapper(EditEffectWrapper editEffectWrapper) {
    // Read only in prepareReal, so it must be set before preparation to be initialised with the GL
    // manager.
    mEditEffectWrapper = editEffectWrapper;
  }

  /**
   * 是否静音
   * 
   * @param isMute 是否静音
   */
  public void setAudioMute(boolean isMute) {
    // Applies only to the current sink and is not stored, so a sink built later at a clip switch
    // is not muted by this call.
    if (mAudioPlayback != null) {
      mAudioPlayback.setAudioMute(isMute);
    }
  }

  /**
   * 设置歌词文件路径
   * 
   * @param lyricFilePath 歌词路径
   */
  public void setLyricFilePath(String lyricFilePath) {
    // Read only when prepareInternal first creates the GL manager.
    mLyricFilePath = lyricFilePath;
    SVLog.i(TAG, "setLyricFilePath lyricFilePath=" + mLyricFilePath);
  }

  /**
   * Get current video width.
   * 
   * @return current video width
   * @throws IllegalStateException if it is called in an invalid state
   */
  public int getVideoWidth() {
    // Reads the "width" key of the current clip's video format without the rotation swap applied
    // in prepareReal; 0 when there is no video format.
    if (mCurrentState.ordinal() < State.RELEASING.ordinal()) {
      int videoWidth = 0;
      if (mCurrentPlayInfo.mVideoFormat != null) {
        videoWidth = mCurrentPlayInfo.mVideoFormat.getInteger("width");
      }
      return videoWidth;
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("getVideoWidth mCurrentState:" + fromState);
    }
  }

  /**
   * Same as getVideoWidth, reading the "height" key.
   */
  public int getVideoHeight() {
    if (mCurrentState.ordinal() < State.RELEASING.ordinal()) {
      int videoHeight = 0;
      if (mCurrentPlayInfo.mVideoFormat != null) {
        videoHeight = mCurrentPlayInfo.mVideoFormat.getInteger("height");
      }
      return videoHeight;
    } else {
      EditPlayer.State fromState = mCurrentState;
      setCurrentState(State.ERROR);
      throw new IllegalStateException("getVideoHeight mCurrentState:" + fromState);
    }
  }

  /**
   * 获取当前播放视频的旋转角度
   * 
   * @return 返回视频旋转角度
   */
  public int getVideoRotation() {
    int rotation = 0;
    try {
      // A missing key or failed read gives 0; negative angles are normalised, so -90 becomes 270.
      if (mCurrentPlayInfo.mVideoFormat != null && mCurrentPlayInfo.mVideoFormat.containsKey("rotation-degrees")) {
        rotation = mCurrentPlayInfo.mVideoFormat.getInteger("rotation-degrees");
      }
    } catch (Exception e) {
      SVLog.e(TAG, "get rotation-degrees fail");
    }
    if (rotation < 0) {
      rotation += 360;
    }

    return rotation;
  }

  /**
   * 设置OnPreparedListener对象
   * 
   * @param listener OnPreparedListener对象
   */
  public void setOnPreparedListener(OnPreparedListener listener) {
    // Each listener setter passes through to the event handler created in the constructor.
    if (mEventHandler != null) {
      mEventHandler.setOnPreparedListener(listener);
    }
  }

  /**
   * 设置OnCompletionListener对象
   * 
   * @param listener OnCompletionListener对象
   */
  public void setOnCompletionListener(OnCompletionListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnCompletionListener(listener);
    }
  }

  /**
   * 设置OnSeekListener对象
   * 
   * @param listener OnSeekListener对象
   */
  public void setOnSeekListener(OnSeekListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnSeekListener(listener);
    }
  }

  /**
   * 设置OnSeekCompleteListener对象
   * 
   * @param listener OnSeekCompleteListener对象
   */
  public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnSeekCompleteListener(listener);
    }
  }

  /**
   * 设置OnVideoSizeChangedListener对象
   * 
   * @param listener OnVideoSizeChangedListener对象
   */
  public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnVideoSizeChangedListener(listener);
    }
  }

  /**
   * 设置OnRenderStartListener对象
   * 
   * @param listener OnRenderStartListener对象
   */
  public void setOnRenderStartListener(OnRenderStartListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnRenderStartListener(listener);
    }
  }

  /**
   * 设置OnErrorListener对象
   * 
   * @param listener OnErrorListener对象
   */
  public void setOnErrorListener(OnErrorListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnErrorListener(listener);
    }
  }

  /**
   * 设置OnInfoListener对象
   * 
   * @param listener OnInfoListener对象
   */
  public void setOnInfoListener(OnInfoListener listener) {
    if (mEventHandler != null) {
      mEventHandler.setOnInfoListener(listener);
    }
  }

}
