/*
 * Wraps an ObjectAnimator that spins a view from 0 to 360 degrees at constant speed, one turn
 * every 5 seconds, repeating until cancelled or ended.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class RotateAnimator {

    private ObjectAnimator animator;

    public RotateAnimator(View target) {
        if (animator == null) {
            animator=  ObjectAnimator.ofFloat(target, "rotation", 0F, 360F);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(Animation.INFINITE);
            animator.setDuration(5000);
        }
    }


    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /**
     * end jumps to the final 360-degree value, which looks the same as 0; cancel stops at the
     * current angle.
     */
    public void end(){
        animator.end();
    }


}
