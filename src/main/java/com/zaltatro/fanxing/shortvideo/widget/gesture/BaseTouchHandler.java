/*
 * Connects a View's touch stream to a detector chosen by subclasses: attachTo installs a listener
 * that passes each event through handleTouchEvent to the detector from getTouchHandler, then lets
 * an optional extra listener decide whether the event is consumed.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * @ClassName BaseTouchHandler
 * @Description touch 事件处理的基类
 */
public abstract class BaseTouchHandler implements TouchProvider {

    protected Context context;

    public BaseTouchHandler(Context context) {
        this.context = context;
    }

    public void attachTo(View view) {
        attachTo(view, null);
    }

    public void attachTo(View view, View.OnTouchListener touchListener) {
        if (view == null) {
            return;
        }
        // Replaces any listener already on the view. The detector's result is ignored, so only
        // touchListener decides consumption, or false when there is none.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleTouchEvent(motionEvent);
                if (touchListener != null) {
                    return touchListener.onTouch(view, motionEvent);
                } else {
                    return false;
                }
            }
        });
    }

    protected boolean handleTouchEvent(MotionEvent motionEvent) {
        if (getTouchHandler() != null) {
            return getTouchHandler().onTouchEvent(motionEvent);
        } else {
            return false;
        }
    }
}
