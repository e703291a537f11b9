/*
 * Switches full screen from the device's physical orientation while the screen is resumed. An
 * orientation sensor listener classifies each reading into a portrait band or a landscape band. It
 * adds the time since the previous reading to the counter for that band and resets the other
 * counter, capping each at switchDelay. Full screen is left once landscapeDuration reaches
 * switchDelay on portrait readings, and entered once portraitDuration does on landscape readings.
 * On stop the listener is dropped and full screen is left.
 */
package com.zaltatro.fanxing.common.videoview2;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public abstract class OrientationController extends VideoDelegate {

  private OrientationEventListener orientationListener;
  /**
   * Timestamp of the previous sensor reading in any band. Elapsed times are measured from it.
   */
  private long lastOrientationTime;
  /**
   * Grows while readings stay in the landscape band, capped at switchDelay, and is zeroed by a
   * portrait reading.
   */
  private long portraitDuration;
  /**
   * Grows while readings stay in the portrait band, capped at switchDelay, and is zeroed by a
   * landscape reading.
   */
  private long landscapeDuration;
  private long switchDelay;

  private void enableOrientationListener() {
    if (orientationListener == null) {
      // The listener is created once and reused across resumes. Readings arrive at the UI sensor
      // rate.
      orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_UI) {
        @Override
        public void onOrientationChanged(int orientation) {
          // The portrait check runs first and updates the counters as a side effect. The landscape
          // check runs only when the first condition fails. Example with a switchDelay of 500,
          // full screen on, and a previous reading at 1000: portrait readings at 1200, 1400 and
          // 1600 give 200, then 400, then 600 capped to 500. The third reading leaves full screen.
          if (isPortraitOrientation(orientation) && landscapeDuration >= switchDelay && isFullScreen()) {
            setFullScreen(false);
          } else if (isLandscapeOrientation(orientation) && portraitDuration >= switchDelay && !isFullScreen()) {
            setFullScreen(true);
          }
          // The timestamp moves on for every reading, so time spent outside both bands, such as at
          // 45 degrees, is counted toward neither counter.
          lastOrientationTime = System.currentTimeMillis();
        }
      };
    }
    orientationListener.enable();
  }

  private boolean isPortraitOrientation(int orientation) {
    // The portrait band covers 340 to 360 and 0 to 20 degrees.
    if (orientation <= 20 || orientation >= 340) {
      landscapeDuration += (System.currentTimeMillis() - lastOrientationTime);
      landscapeDuration = landscapeDuration > switchDelay ? switchDelay : landscapeDuration;
      portraitDuration = 0;
      return true;
    }
    return false;
  }

  private boolean isLandscapeOrientation(int orientation) {
    // The landscape band covers 70 to 110 and 250 to 290 degrees.
    if (Math.abs(orientation - 90) <= 20 || Math.abs(orientation - 270) <= 20) {
      portraitDuration += (System.currentTimeMillis() - lastOrientationTime);
      portraitDuration = portraitDuration > switchDelay ? switchDelay : portraitDuration;
      landscapeDuration = 0;
      return true;
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    enableOrientationListener();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (orientationListener != null) {
      // The listener is only disabled here and kept, so the next onResume re-enables the same
      // object.
      orientationListener.disable();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (orientationListener != null) {
      orientationListener.disable();
      // The listener is released here, and full screen is left, so a stopped screen comes back in
      // normal mode.
      orientationListener = null;
    }
    if (isFullScreen()) {
      setFullScreen(false);
    }
  }

}
