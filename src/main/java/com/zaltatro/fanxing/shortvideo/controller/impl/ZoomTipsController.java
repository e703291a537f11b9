/*
 * Shows a camera zoom tip a limited number of times across launches, keeping the count in shared
 * preferences. The constructor loads the count and inflates the tip view only while tips remain.
 * start waits 2 s, then, if the controller is active, counts one showing, displays the tip and
 * schedules stop 2 s later. stop cancels both pending steps and hides the tip. Both runnables run
 * on the main looper.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.shortvideo.common.base.AppManager;

public class ZoomTipsController {

    private String countKey = "SHOW_CAMERA_ZOOM_TIPS_COUNT_KEY";
    private int shownCount = 0;
    private int maxShowCount = 3;
    private Handler handler;
    private View tipsView;
    private boolean active;

    public ZoomTipsController(View view) {
        handler = new Handler(Looper.getMainLooper());

        // A stored value that is not an Integer leaves the count at 0.
        Object value = SharedPrefsUtils.getValue(AppManager.getApplication(),
                countKey, 0);
        if (value != null) {
            if (value instanceof Integer) {
                shownCount = (Integer) value;
            }
        }

        // The stub is inflated only while showings remain; otherwise tipsView stays null and
        // updateVisibility does nothing.
        if (shownCount < maxShowCount && tipsView == null) {
            tipsView = ((ViewStub) view.findViewById(R.id.b8i)).inflate();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void start() {
        if (shownCount >= maxShowCount) {
            return;
        }
        // Removing pending callbacks first makes a repeated start restart the 2 s wait instead of
        // queuing a second showing.
        handler.removeCallbacks(incrementRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(incrementRunnable, 2000);
    }

    public void stop() {
        handler.removeCallbacks(incrementRunnable);
        handler.removeCallbacks(hideRunnable);
        updateVisibility(false);
    }

    /**
     * Field initializers run before the constructor body even though they are declared below it,
     * so both runnables exist before start can be called.
     */
    private Runnable incrementRunnable = new Runnable() {
        @Override
        public void run() {
            // When inactive at the moment it fires, nothing is counted or scheduled, and start
            // must be called again.
            if (!active) {
                return;
            }
            // The count is saved before showing. For example, a stored 2 becomes 3, this showing
            // goes ahead, and every later start returns early.
            shownCount = shownCount + 1;
            SharedPrefsUtils.putValue(AppManager.getApplication(),
                    countKey, shownCount);
            updateVisibility(true);
            handler.postDelayed(hideRunnable, 2000);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private void updateVisibility(boolean toVisible) {
        if (tipsView == null) {
            return;
        }
        // Below Android P the tip is shown with the arrow animation; on P and above it is kept
        // gone, although the count still advances.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            tipsView.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            if (toVisible) {
                showAnimation();
            } else {
                hideAnimation();
            }
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    private void showAnimation() {
        if (tipsView == null) {
            return;
        }
        View arrowView = tipsView.findViewById(R.id.b7p);
        // The arrow moves vertically from 20% of its own height above its position to 20% below
        // it, reversing every 1000 ms until hideAnimation clears it.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.2f,
                Animation.RELATIVE_TO_SELF, 0.2f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Integer.MAX_VALUE);
        arrowView.startAnimation(animation);
    }

    private void hideAnimation() {
        if (tipsView == null) {
            return;
        }
        View arrowView = tipsView.findViewById(R.id.b7p);
        arrowView.clearAnimation();
    }
}
