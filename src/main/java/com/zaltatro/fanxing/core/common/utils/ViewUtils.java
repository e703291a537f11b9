/*
 * Small, stateless view helpers. The click guard works through the view's own message queue, and
 * the visibility check compares the on-screen rectangle with the view's full size.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.View;

/**
 * View helpers: lookups, a click guard that disables a view for a while, and how much of a view
 * is on screen.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) parent.findViewById(id);
    }

    /**
     * Disables the view now and enables it again after durationMs.
     */
    public static void disableFor(final View view, long durationMs) {
        view.setEnabled(false);
        // The re-enable runs through the view's queue on the UI thread; a second call before it
        // fires leaves the first one pending, so the view comes back after the earlier delay ends.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, durationMs);
    }

    /**
     * True when the view is shown and at least the given fraction of its area is on screen.
     */
    public static boolean isViewVisible(View view, float fraction) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // The areas are multiplied as long so that large views cannot overflow int; for example, a
        // 1000 by 800 view with 1000 by 400 visible passes at 0.5, since 400000 >= 400000.
        return rect.width() * (long) rect.height() >= fraction * view.getWidth() * (long) view.getHeight();
    }

    /**
     * An Animator.AnimatorListener whose callbacks do nothing until overridden.
     */
    public static class AnimatorListenerAdapter2 implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
