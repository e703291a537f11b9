/*
 * A centered ripple made of stacked copies of one image. In initAttributes, each copy gets ScaleX,
 * ScaleY and Alpha animators of the same length, and each copy starts a fixed delay after the
 * previous one. All the animators run in one AnimatorSet, which starts when the view is attached.
 * The animating flag stops the set from being started again until it ends.
 */
package com.zaltatro.fanxing.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.resources.CornerMaskStyleable;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {

    private static final int DEFAULT_RIPPLE_COUNT = 6;
    private static final int DEFAULT_DURATION_TIME = 3000;
    private static final float DID = 1f; // 波纹开始大小
    private static final float DISTANCE_Did = 6.0f; // 默认最大缩放
    /**
     * The scale each copy grows to, used as the middle and last keyframe.
     */
    private static final float SCALE = 1.471f; // 放大的倍数

    private int imageResId = R.drawable.a9y;//默认图
    private float rippleStartRadius;
    private float rippleEndRadius;
    private int rippleDuration;
    private int rippleCount;
    private int rippleDelay;
    private float maxScale;
    private int rippleColor;
    private int rippleStyle;

    private Paint ripplePaint;
    private RelativeLayout.LayoutParams layoutParams;

    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;

    private boolean animating = false;

    private ArrayList<ImageView> rippleViews = new ArrayList<ImageView>();

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor, setup stops before attributes are read, so no ripple views or
        // animators are created.
        if (isInEditMode())
            return;

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        TypedArray a = context.obtainStyledAttributes(attrs, CornerMaskStyleable.RippleLayout);
        rippleColor = a.getColor(0, getResources().getColor(R.color.hg));
        rippleStartRadius = a.getDimension(6, getResources().getDimension(R.dimen.c4));
        rippleEndRadius = a.getDimension(2, getResources().getDimension(R.dimen.c4));
        rippleDuration = a.getInt(1, DEFAULT_DURATION_TIME);
        rippleCount = a.getInt(3, DEFAULT_RIPPLE_COUNT);
        maxScale = a.getFloat(5, DISTANCE_Did);
        rippleStyle = a.getInt(7, 0);
        imageResId = a.getResourceId(4, R.drawable.a9y);
        a.recycle();

        // The copies are spread evenly across one duration: 3000 / 6 = 500 ms, so copy i starts at
        // i * 500 ms. rippleCount must not be 0.
        rippleDelay = rippleDuration / rippleCount;
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);

        // Style 0 forces the start radius to 0, so the view size then depends on the end radius
        // alone.
        if (rippleStyle == 0) {
            rippleStartRadius = 0;
            ripplePaint.setStyle(Paint.Style.FILL);
        } else {
            ripplePaint.setStyle(Paint.Style.STROKE);
        }

        ripplePaint.setColor(rippleColor);

        // The view size covers both radii; an end radius of 50 px and a start radius of 0 give 100
        // x 100.
        int rippleWidth = (int) (2 * (rippleEndRadius + rippleStartRadius));
        int rippleHeight = (int) (2 * (rippleEndRadius + rippleStartRadius));

        // One LayoutParams instance is shared by every copy, all centered in this layout.
        layoutParams = new LayoutParams(rippleWidth, rippleHeight);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animators = new ArrayList<Animator>();

        for (int i = 0; i < rippleCount; i++) {
            final ImageView rippleView = new ImageView(getContext());
            rippleView.setImageResource(imageResId);
            rippleView.setVisibility(View.INVISIBLE);
            addView(rippleView, layoutParams);
            rippleViews.add(rippleView);
            // With three evenly spaced keyframes, each copy reaches full scale halfway through and
            // holds it to the end.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", DID, SCALE, SCALE);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(rippleDuration);
            animators.add(scaleXAnimator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", DID, SCALE, SCALE);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(rippleDuration);
            animators.add(scaleYAnimator);
            // Alpha falls through 0.8, 0.4 and 0.2 at each quarter of the duration, reaching 0 at
            // the end.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1f, 0.8f, 0.4f,0.2f,0f);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(rippleDuration);
            animators.add(alphaAnimator);
        }

        animatorSet.setInterpolator(new AccelerateInterpolator());
        // Clears the flag once every animator has ended, so a later attach can start the set
        // again.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animatorSet.playTogether(animators);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The copies start invisible and are shown just before the run. If the view is attached
        // again while the set is still running, it is not restarted.
        if (animatorSet != null && !animating) {
            for (ImageView rippleView : rippleViews) {
                rippleView.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            animating = true;
        }
    }
}
