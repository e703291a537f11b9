/*
 * Supplies the detector that BaseTouchHandler forwards events to; it may be null.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

public interface TouchProvider {
    TouchEventHandler getTouchHandler();
}
