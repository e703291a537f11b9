/*
 * Feeds touch events to an Android GestureDetector built on demand from the listener given to
 * setGestureListener. It also tracks a scroll state, 1 while moving and 0 after up or cancel,
 * which is reported to an optional listener before the detector sees each event.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaltatro.fanxing.shortvideo.widget.clip.ClipView;

/**
 * @ClassName GestureTouchHandler
 * @Description 处理单指手势，例如 滑动/点击等。
 */
public class GestureTouchHandler extends BaseTouchHandler {

    private GestureDetectorImpl detector;
    private GestureDetector.OnGestureListener gestureListener;
    private ClipView.OnScrollStateChangedListener scrollStateListener = null;
    private int scrollState = 0;

    public GestureTouchHandler(Context context) {
        super(context);
    }

    public void setGestureListener(GestureDetector.OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }


    @Override
    protected boolean handleTouchEvent(MotionEvent motionEvent) {
        // When a listener is present, it is called on every move event, not only when the state
        // changes.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setScrollState(1);
                break;
            case MotionEvent.ACTION_CANCEL:
                setScrollState(0);
                break;
            case MotionEvent.ACTION_UP:
                setScrollState(0);
                break;
        }

        return super.handleTouchEvent(motionEvent);
    }

    @Override
    public TouchEventHandler getTouchHandler() {
        // Created once, on the first call after a listener is set; later setGestureListener calls
        // do not replace an existing detector. Before that, null is returned.
        if (detector == null && gestureListener != null) {
            detector = new GestureDetectorImpl(context, gestureListener);
        }
        return detector;
    }

    private void setScrollState(int state) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(state);
        }
        scrollState = state;
    }

    /**
     * GestureDetector's own public onTouchEvent already satisfies TouchEventHandler, so no method
     * body is needed.
     */
    class GestureDetectorImpl extends GestureDetector implements TouchEventHandler {

        public GestureDetectorImpl(Context context, OnGestureListener listener) {
            super(context, listener);
        }
    }

}
