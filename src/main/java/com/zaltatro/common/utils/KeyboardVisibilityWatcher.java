package com.zaltatro.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides in an activity, from the visible height of its
 * content: a loss of more than a quarter of the screen counts as the keyboard.
 */
public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onVisibilityChanged(boolean visible);
    }

    private final View root;
    private final KeyboardListener listener;
    private boolean visible;

    public KeyboardVisibilityWatcher(Activity activity, KeyboardListener listener) {
        this.root = activity.getWindow().getDecorView();
        this.listener = listener;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight();
        boolean nowVisible = height - frame.height() > height / 4;
        if (nowVisible != visible) {
            visible = nowVisible;
            listener.onVisibilityChanged(visible);
        }
    }

    public void release() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
