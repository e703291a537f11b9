/*
 * Shows a tap-to-focus icon and reports the tap to a FocusListener. Every touch is first forwarded
 * to the linked view, then onTouchEvent tracks the gesture and, on a release without movement past
 * the touch slop, records local and screen coordinates and calls performFocus. performFocus builds
 * a square around the screen point; if the listener accepts it, startFocusAnimation runs one
 * shared AnimatorSet that changes radius and alpha. onDraw paints the bitmap centred on the local
 * point while hidden is false, and setCanFocus and detaching cancel the animation.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;

public class SvFocusingEfficiencyView extends View {
    private Paint paint;
    /**
     * rawTouchPoint holds screen coordinates from getRawX/getRawY and is what the listener
     * receives; touchDownPoint is in this view's coordinates and is where onDraw centres the icon.
     */
    private PointF rawTouchPoint; //记录最后一次绝对触点位置(用于对焦用)
    private PointF touchDownPoint; //记录最后一次按下时的位置
    private float touchSlop; //用于区分触点是否移动过(移动后放开不处理事件)
    private Bitmap focusBitmap; //对焦图标的Bitmap
    private RectF drawRect; //处理对焦图标移动的rect
    private Rect focusRect; //传给监听器的对焦框rect
    private AnimatorSet animatorSet; //对焦动画集合
    private float maxSize; //最大放大值(用于对焦动画)
    private float minSize; //最小缩小值(用于对焦动画)
    private float baseSize; //对焦基准尺寸(用于对焦动画)
    /**
     * radius is used as the full side of the drawn square: onDraw spans radius/2 on each side of
     * the point.
     */
    private float radius; //对焦图标当前尺寸(用于对焦动画)
    private float alpha; //透明度(用于对焦动画)
    private int measuredWidth;
    private int measuredHeight;
    private View linkedView; //事件链接的View,事件会自动传递给该View处理
    private FocusListener listener;
    /**
     * hidden gates drawing in onDraw; the alpha animator clears it when it starts, and the fade
     * animator sets it again when it ends or is cancelled.
     */
    private boolean hidden = true; //是否隐藏了
    private boolean moved = false; //是否移动过(用于判断抬起事件是否需要处理)
    private boolean canFocus = true; //是否可以对焦

    public SvFocusingEfficiencyView(Context context) {
        super(context);
        init();
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        maxSize = DeviceUtils.dip2px(getContext(), 200f);
        minSize = DeviceUtils.dip2px(getContext(), 90f);
        baseSize = DeviceUtils.dip2px(getContext(), 75f);
        radius = baseSize;
        focusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ac8);
        drawRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        touchDownPoint = new PointF();
        focusRect = new Rect();
        rawTouchPoint = new PointF();
    }

    /**
     * When focusing is disabled the listener is still told about the tap, but with both arguments
     * null.
     */
    private void performFocus() {
        if (isCanFocus()) {
            if (listener != null) {
                // The focus rect is a baseSize square centred on the raw screen point, so a
                // tap at (500,800) with baseSize 150 gives left 425, top 725, right 575, bottom
                // 875.
                int left = (int) (rawTouchPoint.x - baseSize / 2f);
                int top = (int) (rawTouchPoint.y - baseSize / 2f);
                int right = (int) (rawTouchPoint.x + baseSize / 2f);
                int bottom = (int) (rawTouchPoint.y + baseSize / 2f);
                focusRect.set(left, top, right, bottom);
                // The animation plays only when the listener returns true, so a rejected request
                // leaves the icon hidden.
                if (listener.onFocusRequest(focusRect, rawTouchPoint)) {
                    startFocusAnimation();
                }
            }
        } else {
            if (listener != null) {
                listener.onFocusRequest(null, null);
            }
        }
    }

    /**
     * Both getters return the live PointF fields, which the next touch overwrites.
     */
    public PointF getPoint() {
        return rawTouchPoint;
    }

    public PointF getDrawPoint() {
        return touchDownPoint;
    }

    public void setFocusTarget(View linkedView, FocusListener listener) {
        this.linkedView = linkedView;
        this.listener = listener;
    }

    public boolean isCanFocus() {
        return canFocus;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
        // Cancelling and forcing hidden removes any focus icon at once, whichever value canFocus
        // gets.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        hidden = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press resets moved, so an earlier drag does not block later taps.
                moved = false;
                touchDownPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Once the finger moves more than touchSlop along x or y from the down point, the
                // gesture counts as a drag and its release will not focus.
                if (!moved && Math.abs(x - touchDownPoint.x) > touchSlop || Math.abs(
                        y - touchDownPoint.y) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // The icon is centred on the release position rather than the press position;
                    // without a drag the two differ by at most the slop.
                    touchDownPoint.set(event.getX(), event.getY());
                    rawTouchPoint.set(event.getRawX(), event.getRawY());
                    performFocus();
                }
                break;
            default:
        }
        // Returning true for every action keeps this view receiving the rest of the gesture, so
        // ACTION_UP arrives.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is restored to this save count at the end, so any state change made while
        // drawing is undone.
        int save = canvas.save();
        if (FxLog.enabled) {
            FxLog.debug("SvFocusingEfficiencyVie", "layer: " + save);
        }
        if (!hidden) {
            drawRect.set(touchDownPoint.x - radius / 2f, touchDownPoint.y - radius / 2f,
                    touchDownPoint.x + radius / 2f, touchDownPoint.y + radius / 2f);
            // alpha runs from 0 to 1 while the icon appears and back to 0 while it fades;
            // multiplying by 255 gives the paint's alpha range.
            paint.setAlpha((int) (alpha * 255));
            canvas.drawBitmap(focusBitmap, null, drawRect, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The linked view receives each event before this view handles it, so it keeps reacting to
        // gestures while this view sits on top; its return value is ignored.
        if (linkedView != null) {
            linkedView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    //开始对焦动画
    private void startFocusAnimation() {
        // The set is built once, on the first accepted tap, and reused; later calls restart it
        // instead of creating new animators.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ValueAnimator animatorAlpha = ValueAnimator.ofFloat(0, 1).setDuration(400);
            // radius goes from 200dp down to 75dp in 400 ms, up to 90dp in 200 ms and back to 75dp
            // in 400 ms, then alpha fades from 1 to 0 in 300 ms, about 1.3 s in total.
            ValueAnimator animatorExpand = ValueAnimator.ofFloat(maxSize, baseSize).setDuration(400);
            ValueAnimator animatorShrink = ValueAnimator.ofFloat(baseSize, minSize).setDuration(200);
            ValueAnimator animatorRestore = ValueAnimator.ofFloat(minSize, baseSize)
                    .setDuration(400);
            ValueAnimator animatorFade = ValueAnimator.ofFloat(1, 0).setDuration(300);
            animatorExpand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animatorShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animatorRestore.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // This listener does not invalidate; it runs alongside the first size
                    // animator, whose updates redraw the view.
                    alpha = (float) animation.getAnimatedValue();
                }
            });
            animatorFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animatorAlpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hidden = false;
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
            });
            animatorFade.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hidden = true;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    hidden = true;
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The interpolator set on the AnimatorSet applies to every child animator, so each
            // phase decelerates.
            animatorSet.setInterpolator(new DecelerateInterpolator(1.75f));
            // The two calls combine: alpha fades in together with the first size change, and the
            // remaining phases follow it in order.
            animatorSet.playTogether(animatorExpand, animatorAlpha);
            animatorSet.playSequentially(animatorExpand, animatorShrink, animatorRestore,
                    animatorFade);
        }
        // A tap during a running animation cancels it and starts again from baseSize at the new
        // point.
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        radius = baseSize;
        animatorSet.start();
    }

    public interface FocusListener {
        /**
         * Returning true accepts the focus request and lets the icon animate; both arguments are
         * null when focusing is disabled.
         */
        boolean onFocusRequest(Rect focusRect, PointF rawMeteringPoint);
    }
}
