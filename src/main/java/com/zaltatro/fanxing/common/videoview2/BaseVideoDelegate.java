/*
 * Base for screens that show one video. When the view is created, subclasses find the video view,
 * build the player and set up views, and then this class registers itself for open and completion
 * events. The playback position is saved on pause and restored on resume. A pending start also
 * runs on resume. Playback begins as soon as the player reports it opened. Completion is passed to
 * an optional callback, and the player is closed on destroy.
 */
package com.zaltatro.fanxing.common.videoview2;

import android.view.View;

import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.CompletionListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.OpenListener;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

public abstract class BaseVideoDelegate extends BaseDelegate implements CompletionListener, OpenListener {
  private static final String LOG_TAG = BaseVideoDelegate.class.getSimpleName();

  public interface CompletionCallback {
    void onComplete();
  }

  protected VideoPlayer player;

  protected View videoView;

  protected CompletionCallback completionCallback;

  /**
   * When true, the next onResume starts the player and then clears the flag.
   */
  protected boolean startPending;

  /**
   * Position in milliseconds, captured on pause. A nonzero value is sought to on resume, so a
   * saved position of exactly 0 is treated as nothing to restore.
   */
  protected int savedPosition;

  @Override
  public void onViewCreated(View view) {
    super.onViewCreated(view);
    // Order matters: videoView and player are assigned before setupViews runs, so subclasses can
    // use both there, and registerListeners needs the player that createPlayer returned.
    videoView = findVideoView(view);
    player = createPlayer(view);
    setupViews(view);
    registerListeners();
  }

  protected void registerListeners() {
    player.addCompletionListener(this);
    player.addOpenListener(this);
  }

  protected abstract View findVideoView(View view);

  protected abstract VideoPlayer createPlayer(View view);

  protected abstract void setupViews(View view);

  @Override
  public void onResume() {
    super.onResume();
    // Seeking happens before a pending start, so playback resumes from the saved point rather than
    // from the beginning.
    if (savedPosition != 0) {
      player.seekTo(savedPosition);
    }
    if (startPending) {
      player.start();
      startPending = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Without a player this stores 0, which onResume then treats as no position to restore.
    savedPosition = player != null ? player.getCurrentPosition() : 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    player.close();
  }

  @Override
  public void onOpen(VideoPlayer player) {
    // This starts this delegate's own player. With BaseGLVideoView, open listeners are called
    // while it is still preparing, so start only records the playing target state, and onPrepared
    // then begins playback.
    this.player.start();
  }

  @Override
  public void onCompletion(VideoPlayer player) {
    FxLogger.log("BaseVideoDelegate", "=== onCompletion ===");
    if (completionCallback != null) {
      completionCallback.onComplete();
    }
  }

}
