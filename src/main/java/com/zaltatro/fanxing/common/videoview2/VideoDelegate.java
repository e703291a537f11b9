/*
 * Keeps the full-screen flag and spaces full-screen switch messages at least toggleDelay apart.
 * Each request sends a message, with code 1 and the requested flag, through a weak handler. A
 * request that arrives too early is delayed, while the flag itself changes at once. Back leaves
 * full screen first, and otherwise clears pending messages and finishes the activity.
 */
package com.zaltatro.fanxing.common.videoview2;

import android.os.Message;

import com.zaltatro.fanxing.core.common.handler.WeakHandler;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

public abstract class VideoDelegate extends BaseVideoDelegate {

  private static final String LOG_TAG = VideoDelegate.class.getSimpleName();

  /**
   * Minimum interval between two full-screen switches; a switch requested earlier is sent delayed.
   */
  private long toggleDelay;
  /**
   * Earliest time at which the next switch may be sent without delay. 0 means no switch has been
   * sent yet.
   */
  private long nextToggleTime;
  private WeakHandler delayedHandler = new WeakHandler();
  protected boolean fullScreen;

  public void setFullScreen(boolean fullScreen) {
    FxLogger.log(LOG_TAG, "setFullScreen --> isFullScreen : " + fullScreen);
    long currentTime = System.currentTimeMillis();
    Message msg = createMessageWithObject(1, fullScreen);
    long lastTime = nextToggleTime;
    // Example with a toggleDelay of 300: a call at 1000 sends now and sets this field to 1300. A
    // call at 1100 is delayed 200 ms, and the field becomes 1600.
    if (lastTime == 0 || currentTime >= lastTime) {
      delayedHandler.sendMessage(msg);
      nextToggleTime = currentTime + toggleDelay;
    } else {
      delayedHandler.sendMessageDelayed(msg, lastTime - currentTime);
      nextToggleTime += toggleDelay;
    }
    // The flag is updated even when the message is delayed, so isFullScreen reports the requested
    // state right away.
    this.fullScreen = fullScreen;
  }

  public boolean isFullScreen() {
    return fullScreen;
  }

  @Override
  public void onBackPressed() {
    if (isFullScreen()) {
      setFullScreen(false);
    } else {
      // Queued switch messages are dropped so none run after the activity finishes.
      delayedHandler.removeCallbacksAndMessages(null);
      activity.finish();
    }
  }

}
