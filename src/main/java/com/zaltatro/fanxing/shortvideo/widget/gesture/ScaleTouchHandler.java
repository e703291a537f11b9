/*
 * Feeds touch events to an Android ScaleGestureDetector created lazily from the listener passed to
 * setScaleListener, giving subclasses pinch callbacks through the BaseTouchHandler pipeline.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * @ClassName ScaleTouchHandler
 * @Description 双指捏合手势处理
 */
public class ScaleTouchHandler extends BaseTouchHandler {

    //----------------------------------------- fields

    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private ScaleDetectorImpl detector;

    //----------------------------------------- public method

    public ScaleTouchHandler(Context context) {
        super(context);
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    //----------------------------------------- interface implements


    @Override
    public TouchEventHandler getTouchHandler() {
        // Built only once a listener is set, and kept afterwards even if setScaleListener is
        // called again; null is returned before that.
        if (detector == null && scaleListener != null) {
            detector = new ScaleDetectorImpl(context, scaleListener);
        }
        return detector;
    }

    /**
     * ScaleGestureDetector's public onTouchEvent fulfils the interface.
     */
    class ScaleDetectorImpl extends ScaleGestureDetector implements TouchEventHandler {

        public ScaleDetectorImpl(Context context, OnScaleGestureListener scaleListener) {
            super(context, scaleListener);
        }
    }

}
