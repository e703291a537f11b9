/*
 * A loading indicator that shows an animated image with a text tip beside it. The image is loaded
 * through Fresco, and the controller listener keeps its Animatable once the image is ready,
 * starting it at once if the view is shown. show starts that Animatable and a repeating animator
 * whose value picks the dot suffix of the tip. hide stops both and drops them, so the next show
 * builds a new animator.
 */
package com.zaltatro.shortvideoapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * 自定义加载loading
 */

public class DkLoadingView extends FrameLayout {
    private Context context;
    private SimpleDraweeView imageView;
    private Animatable animatable;
    private TextView tipView;
    private ValueAnimator animator;

    private static final String TAG = DkLoadingView.class.getSimpleName();

    /**
     * Four frames, picked by the animator value modulo 4.
     */
    private String[] loadingFrames = {"     ", " .    ", " . .  ", " . . ."};
    public DkLoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextView getLoadingTip(){
        return tipView;
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.jy, this);
        imageView = (SimpleDraweeView) findViewById(R.id.ab0);
        tipView = (TextView) findViewById(R.id.ab1);
        // The image is decoded at 60 dp square, converted to pixels for the device.
        FrescoImageLoader.loadResourceSized(imageView,R.drawable.fy,controllerListener
                ,DeviceUtils.dpToPx(getContext(), 60.0F) , DeviceUtils.dpToPx(getContext(), 60.0F));
    }

    public void show(){
        FxLog.debug(TAG, "show");
        if (animatable != null){
            animatable.start();
        }
        if (animator == null){
            // Values run from 0 to 4 over one second, and 4 mod 4 gives frame 0, so the tip cycles
            // through zero, one, two and three dots.
            animator = ValueAnimator.ofInt(0, 4).setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animatorUpdateListener);
        }
        // If the animator already exists, start restarts it from the beginning.
        animator.start();
    }

    public void hide(){
        FxLog.debug(TAG, "hide");
        if (animatable != null){
            animatable.stop();
            animatable = null;
        }
        if (animator != null){
            // Listeners are removed before cancel so that no later frame updates the tip after
            // hiding.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private BaseControllerListener controllerListener = new BaseControllerListener(){

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            DkLoadingView.this.animatable = animatable;
            // isShown is false when this view or an ancestor is not visible. An image that arrives
            // while hidden is kept, but it is not started here.
            if (isShown() && animatable != null){
                animatable.start();
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            // The suffix is appended to a fixed loading label, and the modulo keeps the index
            // inside the array.
            tipView.setText("加载中" + loadingFrames[value % loadingFrames.length]);
        }
    };
}
