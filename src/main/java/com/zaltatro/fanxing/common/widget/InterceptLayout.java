/*
 * A RelativeLayout whose decision to intercept child touches can be handed to a callback. Once a
 * listener is set, its return value alone decides whether each event is taken from the children.
 * Without a listener, the RelativeLayout default applies.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可以自定义事件拦截规则的RelativeLayout
 */
public class InterceptLayout extends RelativeLayout {
    public interface OnInterceptListener {
        boolean onIntercept(MotionEvent event);
    }

    public InterceptLayout(Context context) {
        this(context, null);
    }

    public InterceptLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnInterceptListener interceptListener;

    public void setOnInterceptListener(OnInterceptListener l) {
        this.interceptListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true result sends this and later events of the gesture to this layout's own
        // onTouchEvent instead of the child.
        if (interceptListener != null) {
            return interceptListener.onIntercept(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
