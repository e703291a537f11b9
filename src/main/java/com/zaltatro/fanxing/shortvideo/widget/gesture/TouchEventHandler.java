/*
 * Receives a MotionEvent and reports whether the detector used it.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

import android.view.MotionEvent;

public interface TouchEventHandler {

    boolean onTouchEvent(MotionEvent motionEvent);
}
