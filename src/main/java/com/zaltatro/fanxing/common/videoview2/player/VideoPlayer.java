/*
 * BaseGLVideoView implements this interface. BaseVideoDelegate drives playback only through it and
 * receives events through the nested callback interfaces.
 */
package com.zaltatro.fanxing.common.videoview2.player;

/**
 * Playback controls of a video view and registration of its listeners.
 */
public interface VideoPlayer {

  void start();

  /**
   * Position in ms. BaseGLVideoView stores it until prepared when it cannot seek yet.
   */
  void seekTo(int msec);

  void addBufferingUpdateListener(BufferingListener listener);

  void addCompletionListener(CompletionListener listener);

  void addErrorListener(ErrorListener listener);

  void addRetryListener(RetryListener listener);

  void addInfoListener(InfoListener listener);

  void addPlayerListener(PlaybackListener listener);

  void addPreparedListener(PreparedListener listener);

  void addSeekCompleteListener(SeekListener listener);

  void addStartListener(StartListener listener);

  void addOpenListener(OpenListener listener);

  void addVideoSizeListener(VideoSizeListener listener);

  void retry();

  void removeCompletionListener(CompletionListener listener);

  void removeOpenListener(OpenListener listener);

  /**
   * BaseGLVideoView cannot be reopened after close.
   */
  void close();

  /**
   * Milliseconds. BaseGLVideoView returns 0 when the position is unknown.
   */
  int getCurrentPosition();

  interface CompletionListener {
    void onCompletion(VideoPlayer vp);
  }

  interface PreparedListener {
    void onPrepared(VideoPlayer player);
  }

  interface ErrorListener {
    /**
     * BaseGLVideoView ignores the returned value.
     */
    boolean onError(VideoPlayer player, int what, int extra);
  }

  interface InfoListener {
    boolean onInfo(VideoPlayer player, int what, int extra);
  }

  interface BufferingListener {
    /**
     * MediaPlayer reports this as 0 to 100.
     */
    void onBufferingUpdate(VideoPlayer player, int percent);
  }

  interface VideoSizeListener {
    void onVideoSizeChanged(VideoPlayer player, int width, int height);
  }

  interface RetryListener {
    void onRetry(VideoPlayer player);
  }

  interface SeekListener {
    void onSeekComplete(VideoPlayer player);
  }

  interface StartListener {
    void onStart(VideoPlayer player);
  }

  /**
   * Has no callbacks and only marks a listener type.
   */
  interface PlaybackListener {

  }

  interface OpenListener {
    void onOpen(VideoPlayer player);
  }

}
