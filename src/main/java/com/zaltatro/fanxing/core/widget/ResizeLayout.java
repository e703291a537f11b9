/*
 * Forwards every size change to an optional listener. When the height changes after the first
 * layout, it also reports the direction as KEYBOARD_SHOWN or KEYBOARD_HIDDEN with the new height.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that reports its size changes: every new size, and whether it shrank (-3, the soft
 * keyboard came up) or grew back (-2, the keyboard went away) with the new height.
 */
public class ResizeLayout extends FrameLayout {
    public static final int KEYBOARD_HIDDEN = -2;
    public static final int KEYBOARD_SHOWN = -3;

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener the change goes only to FrameLayout.
        if (onResizeListener == null) {
            return;
        }
        onResizeListener.onSizeChanged(w, h);
        // oldh is 0 on the first layout, so the initial size is not taken as a keyboard change,
        // and width-only changes are skipped. A height going from 1920 to 1200 reports
        // KEYBOARD_SHOWN with 1200.
        if (oldh != 0 && h != oldh) {
            onResizeListener.onResize(h < oldh ? KEYBOARD_SHOWN : KEYBOARD_HIDDEN, h);
        }
    }

    /**
     * Each listener overrides the callback it needs.
     */
    public interface OnResizeListener {
        default void onSizeChanged(int width, int height) {
        }

        default void onResize(int state, int height) {
        }
    }
}
