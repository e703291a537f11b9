/*
 * Shows a hint, at most once per inflated root, telling the user to swipe up or down to switch
 * videos. onViewCreated keeps the ViewStub, and showHint inflates it, starts a finger animation
 * 300 ms later and hides everything on the first touch down. Showing the hint sets
 * "is_first_exit_short_video" to false, so PlayerActivity's back button stops sending event 111
 * and exits normally.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.host.Host;

/**
 * 上下滑动切换tip
 */
public class SwipeHintPresenter implements PlayerContract.PlayerSwitchView {
    private Host host;
    private PlayerContract.PlayerStateListener presenter;
    private ViewStub hintStub;

    public SwipeHintPresenter(Host host, PlayerContract.PlayerStateListener presenter) {
        this.host = host;
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View root) {
        hintStub = (ViewStub) root.findViewById(R.id.b4q);

    }

    @Override
    public void showHint() {
        // A ViewStub leaves its parent once inflated, so a null parent means the hint was already
        // shown. The hint is also skipped while the listener reports itself inactive.
        if (hintStub != null && hintStub.getParent() != null && !presenter.isInactive()) {
            final InterceptLayout layout = (InterceptLayout) hintStub.inflate();
            TextView textView = (TextView) layout.findViewById(R.id.apl);
            textView.setText("试试上下滑动切换视频吧~");
            final Animator hintAnimator = createHintAnimator(layout);
            layout.setVisibility(View.VISIBLE);
            // Returning true consumes every touch, so content underneath gets no input while the
            // hint is visible; the first down cancels the animation and hides the layout.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if (hintAnimator != null) {
                            hintAnimator.cancel();
                        }
                        layout.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hintAnimator != null) {
                        hintAnimator.start();
                    }
                }
            }, 300);
            // Written as soon as the hint is shown, before the user dismisses it.
            PrefsHelper.putBoolean("is_first_exit_short_video", false);
        }
    }

    /**
     * The finger moves from 0 to +80dp over 600 ms, slowing down, then from +80dp to -44dp over
     * 1000 ms. Without the finger view this returns null, which the callers check for.
     */
    private Animator createHintAnimator(View root) {
        AnimatorSet hintAnimator = null;
        View finger = root.findViewById(R.id.apj);
        if (finger != null) {
            float start = DeviceUtils.dpToPx(host.getActivity(), 80);
            float end = -DeviceUtils.dpToPx(host.getActivity(), 44);
            ObjectAnimator slideIn = ObjectAnimator.ofFloat(finger, "translationY", 0, start);
            slideIn.setInterpolator(new DecelerateInterpolator());
            slideIn.setDuration(600);

            ObjectAnimator slideOut = ObjectAnimator.ofFloat(finger, "translationY", start, end);
            slideOut.setInterpolator(new AccelerateDecelerateInterpolator());
            slideOut.setDuration(1000);
            hintAnimator = new AnimatorSet();

            hintAnimator.playSequentially(slideIn, slideOut);
        }
        return hintAnimator;
    }

}
