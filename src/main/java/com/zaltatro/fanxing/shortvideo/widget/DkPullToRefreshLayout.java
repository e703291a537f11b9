/*
 * A FrameLayout that watches touches in dispatchTouchEvent to offer pull-down refresh and a
 * pull-up shift of its content child. A downward drag past touch slop, when canRefreshTop is set,
 * shows a loading image created in the first onLayout and slides it down up to refreshThreshold;
 * releasing at or past the threshold starts an animation and calls onRefresh, otherwise the image
 * is hidden. An upward drag, when canRefreshBottom is set and pull-up is not locked, shifts the
 * content up to maxOffset and locks pull-up on release until resetPosition. onMeasure sets bottom
 * margins and maxOffset from the height-to-width ratio unless in single-player mode.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.fanxing.shortvideo.utils.GlobalSettings;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 自定义下拉
 *
 */
public class DkPullToRefreshLayout extends FrameLayout {

    private static final String TAG = DkPullToRefreshLayout.class
            .getSimpleName();
    public static final int TOUCH_STATE_RESTING = 0;
    public static final int TOUCH_STATE_SCROLLING = 2;

    private OnRefreshListener refreshListener;

    private int touchSlop;
    // 当前view的下拉状态，该状态决定当中View是否显示下拉的UI
    private int touchState = TOUCH_STATE_RESTING;
    private float downX;
    private float downY;

    /**
     * Replaced in init with 100 dp in pixels.
     */
    private int refreshThreshold = 400;

    /**
     * With both flags false every event passes straight to the children.
     */
    private boolean canRefreshTop = false;
    private boolean canRefreshBottom = false;

    /**
     * Set by startRefresh and setRefreshing; while true no drag is tracked, so a started refresh
     * needs setRefreshing(false) to re-enable gestures.
     */
    private boolean refreshing = false;

    /**
     * When true, onMeasure leaves the margins and maxOffset alone.
     */
    private boolean singlePlayer = false;

    private boolean loopMode = false;

    private View content;
    private TextView loadingText;
    private SimpleDraweeView loadingView;
    /**
     * Handed over by the image loader once the refresh drawable is set; stopRefresh stops it.
     */
    private Animatable loadingAnimation;

    /**
     * Set on each pull-up release and cleared only by resetPosition; blocks a new pull-up
     * meanwhile.
     */
    private boolean pullUpLocked;
    /**
     * Whether the content was sent to -maxOffset on the last release; moveContent uses it to
     * decide which direction it accepts.
     */
    private boolean isPulledUp;
    private int loadingViewMargin;

    /**
     * Assigned only when onMeasure changes the content margin.
     */
    private int maxOffset;

    public DkPullToRefreshLayout(Context context) {
        this(context, null);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshThreshold = DeviceUtils.dpToPx(getContext(), 100.0F);
        loadingViewMargin = (int) getResources().getDimension(R.dimen.j1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setBottomMargin casts their layout params to FrameLayout.LayoutParams, so both must sit
        // in a FrameLayout or the cast fails.
        content = findViewById(R.id.b4p);
        loadingText = (TextView) findViewById(R.id.nl);
    }

    /**
     * Changes the params in place without requesting layout; onMeasure posts the layout request.
     */
    private void setBottomMargin(View v, int mv) {
        LayoutParams lp = (LayoutParams) v
                .getLayoutParams();
        lp.bottomMargin = mv;
    }

    private int getBottomMargin(View v) {
        LayoutParams lp = (LayoutParams) v
                .getLayoutParams();
        return lp.bottomMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Created once, on the first layout. A top margin equal to minus its own 60 dp height
        // parks it just above the visible area, and translationY brings it down; until then
        // loadingView is null, which moveLoadingView and stopRefresh check.
        if (loadingView == null) {
            loadingView = new SimpleDraweeView(getContext());
            LayoutParams params = new LayoutParams(
                    DeviceUtils.dpToPx(getContext(), 60.0F),
                    DeviceUtils.dpToPx(getContext(), 60.0F));
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = -DeviceUtils.dpToPx(getContext(), 60.0F);
            loadingView.setImageResource(R.drawable.a4b);
            loadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loadingView.setVisibility(View.GONE);
            addView(loadingView, params);
        }
    }

    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
        // Only true zeroes the margin; false leaves it until onMeasure next changes it.
        if (singlePlayer) {
            setBottomMargin(content, 0);
        }
    }

    public void setLoopMode(boolean loopMode) {
        this.loopMode = loopMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bw = MeasureSpec.getSize(widthMeasureSpec);
        int bh = MeasureSpec.getSize(heightMeasureSpec);
        // Height over width: 1080 by 2160 gives 2.0 (content margin M, loading text 2M, maxOffset
        // M), and 1080 by 1920 gives 1.78 (content 0, text M, maxOffset 2M), where M is
        // loadingViewMargin. A width of 0 gives Infinity, which counts as tall.
        float bl = (bh * 1.0f) / (bw * 1.0f);
        boolean ref = false;
        if (!singlePlayer) {
            // Writes a global static flag as a side effect of measuring.
            GlobalSettings.debugEnabled = (bl >= 1.9);
            float bm = getBottomMargin(content);
            if (bl >= 1.9f) {
                // Margins are rewritten only when they differ from the target, so a settled layout
                // does not request layout again.
                if (bm != loadingViewMargin) {
                    ref = true;
                    setBottomMargin(content, loadingViewMargin);
                    setBottomMargin(loadingText, loadingViewMargin * 2);
                    maxOffset = loadingViewMargin;

                }
            } else if (bm != 0) {
                ref = true;
                setBottomMargin(content, 0);
                setBottomMargin(loadingText, loadingViewMargin);
                maxOffset = loadingViewMargin * 2;
            }
        }
        if (ref) {
            // Margins changed during this measure pass, so a fresh pass is posted to run after it
            // with the new values.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canRefreshTop && !canRefreshBottom) {
            return super.dispatchTouchEvent(ev);
        }
        if (refreshing) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                FxLogger.debug(TAG, "action down");
                //记录历史点
                downX = x;
                downY = y;
                touchState = TOUCH_STATE_RESTING;
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured vertically only; the down point fixes where distances start.
                boolean canMove = Math.abs(downY - y) >= touchSlop;
                if (canMove && touchState == TOUCH_STATE_RESTING) {
                    // The first move past slop fixes the drag; pulling up also needs pull-up to be
                    // unlocked.
                    if (y - downY > 0 && canRefreshTop) {
                        //开始下拉
                        FxLogger.debug(TAG, "start pulldown");
                        touchState = TOUCH_STATE_SCROLLING;
                        moveLoadingView(y - downY);
                    } else if (y - downY < 0 && canRefreshBottom
                            && !pullUpLocked) {
                        //开始上拉
                        FxLogger.debug(TAG, "start pullup");
                        touchState = TOUCH_STATE_SCROLLING;
                        moveContent(y - downY);
                    }
                }

                // Moves in the tracked direction return true without super, hiding them from
                // children; once the finger crosses back past the start into a disabled direction,
                // moves reach children again.
                if (touchState == TOUCH_STATE_SCROLLING) {

                    if (y - downY > 0 && canRefreshTop) {
                        FxLogger.debug(TAG, "pulldown move");
                        //下拉中
                        moveLoadingView(y - downY);
                        return true;
                    } else if (y - downY < 0 && canRefreshBottom
                            && !pullUpLocked) {
                        FxLogger.debug(TAG, "pullup move");
                        //上拉中
                        moveContent(y - downY);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both checks below run on any tracked release, whatever direction the drag took.
                if (touchState == TOUCH_STATE_SCROLLING) {
                    if (canRefreshTop) {
                        //在下拉过程中手指松开
                        if (y - downY >= refreshThreshold) {
                            FxLogger.debug(TAG, "pull to refresh");
                            //手指移动的距离足够滚动到加载位置
                            startRefresh();
                        } else {
                            //下拉失败，执行
                            FxLogger.debug(TAG, "pull fail");
                            stopRefresh();
                        }
                    }

                    if (canRefreshBottom) {
                        //在上拉过程中手指松开
                        pullUpLocked = true;
                        // Half of maxOffset uses integer division (maxOffset 61 gives -30). A
                        // translation of -20 against -30 counts as not pulled up; -40 calls
                        // moveContent(-maxOffset) and marks it pulled up.
                        float ty = content.getTranslationY();
                        if (ty > -maxOffset / 2) {
                            moveContent(0);
                            isPulledUp = false;
                        } else {
                            moveContent(-maxOffset);
                            isPulledUp = true;
                        }
                        if (refreshListener != null) {
                            refreshListener.onPullUpReleased();
                        }
                    }

                    touchState = TOUCH_STATE_RESTING;
                } else {
                    touchState = TOUCH_STATE_RESTING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only the state is reset; translations are left as they are.
                touchState = TOUCH_STATE_RESTING;
                FxLogger.debug(TAG, "cancel");
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanRefreshTop(boolean canRefresh) {
        FxLogger.debug(TAG, "canRefreshTop: " + canRefresh);
        canRefreshTop = canRefresh;
    }

    public void setCanRefreshBottom(boolean canRefresh) {
        this.canRefreshBottom = canRefresh;
    }

    /**
     * stopRefresh runs for either value, so any call hides the loading image and stops its
     * animation.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        stopRefresh();
    }

    /**
     * The animated drawable loads into loadingView at 60 dp, its animation starts once the final
     * image is set and is kept for stopRefresh; onRefresh is called right away without waiting for
     * the image. The loading view stays where the drag left it.
     */
    private void startRefresh() {
        refreshing = true;
        FrescoImageLoader.loadResourceSized(loadingView,
                R.drawable.fz, new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (anim != null) {
                            anim.start();
                        }
                        loadingAnimation = anim;
                    }
                }, DeviceUtils.dpToPx(getContext(), 60.0F), DeviceUtils.dpToPx(getContext(), 60.0F));

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Restores the idle drawable and translation 0, which puts the view back above the top edge,
     * then hides it.
     */
    private void stopRefresh() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        if (loadingView != null) {
            loadingView.setImageResource(R.drawable.a4b);
            loadingView.setTranslationY(0);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void moveLoadingView(float ty) {
        // Caps the slide: with a 300 px threshold a 450 px drag shows the view at 300. A release
        // that starts a refresh therefore leaves it exactly at the threshold.
        ty = ty >= refreshThreshold ? refreshThreshold : ty;
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setTranslationY(ty);
        }
    }

    /**
     * When pulled up only positive offsets apply, capped at maxOffset; at rest only negative ones,
     * capped at -maxOffset. A zero or opposite-sign offset leaves the translation unchanged.
     */
    public void moveContent(float offsetY) {
        if (isPulledUp && offsetY > 0) {
            offsetY = offsetY > maxOffset ? maxOffset : offsetY;
            if (content != null) {
                if (offsetY != 0) {
                    content.setTranslationY(offsetY);
                }
            }
        } else if (!isPulledUp && offsetY < 0) {
            offsetY = offsetY <= -maxOffset ? -maxOffset : offsetY;
            if (content != null) {
                if (offsetY != 0) {
                    content.setTranslationY(offsetY);
                }
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }


    /**
     * Zeroes the translation and unlocks pull-up; isPulledUp keeps its value.
     */
    public void resetPosition() {
        content.setTranslationY(0);
        pullUpLocked = false;
    }

    /**
     * Null or empty text is ignored, so the previous label stays.
     */
    public void setLoadingText(String text) {
        if (loadingText != null) {
            if (!TextUtils.isEmpty(text)) {
                loadingText.setText(text);
            }
        }
    }

    /**
     * onRefresh fires when a pull-down is released at or past the threshold; onPullUpReleased
     * fires on every tracked release while pull-up is enabled.
     */
    public interface OnRefreshListener {

        void onRefresh();

        void onPullUpReleased();
    }
}
