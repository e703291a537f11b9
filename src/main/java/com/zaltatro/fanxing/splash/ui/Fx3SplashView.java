/*
 * A RelativeLayout that shows a given bitmap with an overlay view on top, and later fades that
 * overlay out to hide the whole view. onFinishInflate must run before showImage or hideSplash,
 * because it finds the image, placeholder and overlay children and makes this view their click
 * handler. Image clicks are passed, with the stored entity, to an AdClickListener only when both
 * have been set. Placeholder clicks reach onClick but do nothing. Every constructor path asks the
 * view to keep the screen on.
 */
package com.zaltatro.fanxing.splash.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

public class Fx3SplashView extends RelativeLayout implements View.OnClickListener {

    private ImageView splashImage;
    private View placeholderView;
    private View overlayView;
    private SvSplashImageEntity imageEntity;
    private boolean imageShown = false;
    private AdClickListener adClickListener;

    public Fx3SplashView(Context context) {
        this(context, null);
    }

    public Fx3SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so keep-screen-on is requested however the view is created.
     */
    public Fx3SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeepScreenOn(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups sit here, not in a constructor, because layout children exist only once
        // inflation has finished.
        placeholderView = findViewById(R.id.abc);
        overlayView = findViewById(R.id.aba);
        splashImage = (ImageView) findViewById(R.id.abb);
        splashImage.setOnClickListener(this);
        placeholderView.setOnClickListener(this);
    }

    /**
     * Hides the placeholder, shows the overlay and sets the bitmap. With needAnim the overlay
     * fades from alpha 0 to 1 over 500 ms; otherwise it is made fully opaque at once. If inflation
     * has not found the image view, nothing happens.
     */
    public void showImage(Bitmap bitmap, boolean needAnim) {
        resetState();
        if (splashImage != null) {
            placeholderView.setVisibility(View.GONE);
            overlayView.setVisibility(View.VISIBLE);
            splashImage.setImageBitmap(bitmap);
            if (needAnim) {
                fadeInOverlay();
                return;
            } else {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(1f);
                return;
            }
        }
    }

    private void fadeInOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            // The overlay is made visible first so that the 0 to 1 alpha fade can be seen.
            ObjectAnimator animator = ObjectAnimator.ofFloat(overlayView, "alpha", 0f, 1f);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Fades the overlay from opaque to transparent over 500 ms, then hides both the overlay and
     * this whole view.
     */
    private void fadeOutOverlay() {
        if (overlayView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(overlayView, "alpha", 1f, 0f);
            animator.setDuration(500);
            animator.start();
            // Both the end and the cancel callbacks hide the overlay and this view, so the splash
            // still disappears if the fade is cut short.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    overlayView.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    overlayView.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                }
            });
        }
    }

    private void resetState() {

    }

    /**
     * The view becomes GONE only after the 500 ms fade ends or is cancelled, not on return from
     * this call.
     */
    public void hideSplash() {
        fadeOutOverlay();
    }

    public void setImageEntity(SvSplashImageEntity imageEntity) {
        this.imageEntity = imageEntity;
    }

    public void setOnAdCliclListener(AdClickListener listener) {
        this.adClickListener = listener;
    }

    /**
     * Only the image view's id triggers the callback. The entity and the listener must both be set
     * first, or the click is dropped without notice.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.abb && imageEntity != null && adClickListener != null) {
            adClickListener.onAdClick(v, imageEntity);
        }
    }

    public interface AdClickListener {
        void onAdClick(View view, SvSplashImageEntity imageEntity);
    }
}
