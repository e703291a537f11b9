/*
 * Implements a three-page horizontal card: a left menu, a main content page and a right menu sit
 * side by side, and the view scrolls its own x position between them. Item indices 0, 1 and 2 map
 * to those pages through getScrollForItem. Drags and key presses both end in setItemInternal,
 * which either jumps or starts the Scroller that computeScroll then drives frame by frame. Each
 * scroll step passes through notifyScrolled, which reports progress to the OnPageChangeListener
 * and lets the three Transformer objects restyle the children. onInterceptTouchEvent decides
 * whether a gesture becomes a drag, and onTouchEvent moves, clamps and snaps the scroll.
 */
package com.zaltatro.fanxing.common.view.menucard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.zaltatro.shortvideoapp.res.CornerMaskStyleable;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单卡片
 */
public class MenuCard extends ViewGroup {
    /**
     * Quintic ease-out: f(t) = (t-1)^5 + 1, so f(0) = 0 and f(1) = 1, and most of the motion
     * happens early; for example f(0.5) = 1 - 0.03125 = 0.96875.
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    /** 左侧和右侧菜单栏的缩放比例 */
    private static float minScale = 0.5f;
    /**
     * Static, so it is shared by every instance; while true, getChildStaticTransformation leaves
     * both menus untouched and applies no alpha to the indicator.
     */
    private static boolean skipTransform = true;
    //第一个页面
    private View leftMenu;
    //第二个页面
    private View content;
    //第三个页面
    private View rightMenu;
    //主页面阴影
    private View contentShadow;
    //主页面的状态层
    private View additionalContent;
    //主页面指示器
    private ImageView indicator;
    //主页面缩放效果
    private Transformer contentTransformer;
    //左侧和右侧卡片缩放效果
    private Transformer menuTransformer;
    //指示器缩放效果
    private Transformer indicatorTransformer;
    //滚动控件
    private Scroller scroller;
    //是否可以滚动
    private boolean slidingEnabled = true;
    //不参与页面滚动的view
    private List<View> ignoredViews = new ArrayList<View>();
    //内容背景
    private final Rect backgroundPadding = new Rect();
    /**
     * One of SLIDING_LEFT, SLIDING_RIGHT or SLIDING_LEFT_RIGHT; it decides which items clampItem
     * allows, the scroll bounds and the drag directions.
     */
    private int slidingMode;
    /**
     * One of TOUCH_NONE, TOUCH_MARGIN or TOUCH_FULLSCREEN; it is consulted by isTouchAllowed only
     * while the content page (item 1) is showing.
     */
    private int touchMode;
    private int touchSlop;
    /**
     * X of the initial ACTION_DOWN, kept so ACTION_UP can measure the total finger travel used for
     * fling detection.
     */
    private float downX;
    private float lastMotionX;
    private float lastMotionY;
    private boolean dragging;
    /**
     * Set once a gesture is judged unusable (wrong direction, mostly vertical, or a disallowed
     * start); later events of that gesture are then dropped until endTouch clears it.
     */
    private boolean touchIgnored;
    private boolean scrollingCacheEnabled;
    protected VelocityTracker velocityTracker;
    private int minFlingVelocity;
    protected int maxFlingVelocity;
    private int minFlingDistance;
    /**
     * Item indices run from 0 (left menu) through 1 (content) to 2 (right menu); both start on the
     * content page.
     */
    private int previousItem = 1;
    private int currentItem = 1;
    /**
     * While true, the next onLayout snaps the scroll to the current item; it is set again whenever
     * the view is attached to a window.
     */
    private boolean firstLayout = true;
    private static final int INVALID_POINTER = -1;
    /**
     * Pointer id followed during a drag, or INVALID_POINTER when no gesture is being tracked.
     */
    protected int activePointerId = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Width in pixels of content that stays visible beside an open menu; each menu is this much
     * narrower than the view.
     */
    private int menuOffset;
    /**
     * Band, 48dp wide, next to a content edge where TOUCH_MARGIN accepts a drag start.
     */
    private int edgeWidth;
    /**
     * Float copy of the horizontal scroll, kept in step by scrollTo and used to turn event x into
     * content coordinates.
     */
    private float scrollPos = 0f;
    private static final int SLIDING_LEFT = 0;
    private static final int SLIDING_RIGHT = 1;
    private static final int SLIDING_LEFT_RIGHT = 2;
    private static final int TOUCH_MARGIN = 1;
    private static final int TOUCH_FULLSCREEN = 2;
    private static final int TOUCH_NONE = 0;
    /**
     * Set when a touch lands on the content strip while a menu is open, so the gesture is
     * intercepted and ACTION_UP returns to item 1.
     */
    private boolean quickReturn = false;
    /**
     * Full indicator box edge: the circle size plus padding on both sides, for example 40 + 2 * 8
     * = 56 pixels.
     */
    private int indicatorSize;
    private ShapeDrawable indicatorShape;
    private OnPageChangeListener pageChangeListener;

    /**
     * init runs first so the scroller, transformers and slop values exist before the styled
     * attributes add children. Children are added in the order shadow, left menu, right menu,
     * content, additional layer and indicator; default drawing follows that order, so the shadow
     * lies beneath the content and the indicator draws last. When no content layout is given an
     * empty FrameLayout is used, so content is never null for measuring, layout and the scroll
     * math.
     */
    public MenuCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray style = context.obtainStyledAttributes(attrs, CornerMaskStyleable.FXMenuCard);
        setSlidingMode(style.getInt(5, SLIDING_LEFT_RIGHT));
        setTouchMode(style.getInt(6, TOUCH_FULLSCREEN));
        int shadowId = style.getResourceId(4, -1);
        if (shadowId != -1) {
            View shadow = new View(context);
            shadow.setBackgroundResource(shadowId);
            setContentShadow(shadow);
        }
        setMenuOffset((int) style.getDimension(3, 0));
        int leftMenuId = style.getResourceId(9, -1);
        if (leftMenuId != -1) {
            setLeftMenu(leftMenuId);
        }
        int rightMenuId = style.getResourceId(10, -1);
        if (rightMenuId != -1) {
            setRightMenu(rightMenuId);
        }
        int contentId = style.getResourceId(8, -1);
        if (contentId != -1) {
            setContent(contentId);
        } else {
            FrameLayout content = new FrameLayout(context);
            setContent(content);
        }
        int additionalId = style.getResourceId(7, -1);
        if (additionalId != -1) {
            setAdditionalContent(additionalId);
        }
        int size = (int) style.getDimension(2, 0);
        int padding = (int) style.getDimension(1, 0);
        indicatorSize = size + (padding * 2);
        // The circle starts transparent; setBackgroundColor later recolours it.
        indicatorShape = createIndicatorShape(size, padding, Color.TRANSPARENT);
        ImageView indicator = new ImageView(context);
        indicator.setPadding(padding, padding, padding, padding);
        // The indicator keeps a software layer; setChildrenLayerType skips it, so scrolling never
        // switches it to a hardware layer.
        ViewCompat.setLayerType(indicator, View.LAYER_TYPE_SOFTWARE, (Paint) null);
        setMenuIndicator(indicator);
        int drawable = style.getResourceId(0, -1);
        if (drawable != -1) {
            setIndicatorDrawable(drawable);
        }
        style.recycle();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Reads platform touch constants once and scales the fixed distances by screen density; for
     * example at density 3 the fling distance is 75 pixels and the edge band 144 pixels.
     */
    void init() {
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        setContentTransformer(new ContentTransformer());
        setMenuTransformer(new MenuTransformer());
        setIndicatorTransformer(new IndicatorTransformer());
        final Context context = getContext();
        this.scroller = new Scroller(context, scrollInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        this.minFlingDistance = (int) (25 * density);
        this.edgeWidth = (int) (48 * density);
    }

    /**
     * The transformer is stored only on API 11 and above; on older releases the field stays
     * unchanged and static transformations are enabled instead, routing effects through
     * getChildStaticTransformation.
     */
    public void setContentTransformer(Transformer transformer) {
        if (Build.VERSION.SDK_INT >= 11) {
            contentTransformer = transformer;
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }
    }

    public void setMenuTransformer(Transformer transformer) {
        if (Build.VERSION.SDK_INT >= 11) {
            menuTransformer = transformer;
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }
    }

    public void setIndicatorTransformer(Transformer transformer) {
        if (Build.VERSION.SDK_INT >= 11) {
            indicatorTransformer = transformer;
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }
    }

    /**
     * Used only while static transformations are enabled. Menu scale is 1 minus (1 - minScale)
     * times the page distance, never below minScale. For the indicator, offset is (width -
     * scrollX) / width: with width 900, scrollX 0 gives offset 1 and factor 0, while scrollX 900
     * gives offset 0, factor 1 and a shift left by the indicator's inner width.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int scrollX = getScrollX();
        int width = getCardWidth();
        if (child == leftMenu && !skipTransform) {
            final float scale = Math.max(minScale, 1.0f
                    - Math.abs((1.0f - minScale)
                    * (((float) (-width - scrollX)) / width)));
            t.setTransformationType(Transformation.TYPE_BOTH);
            t.getMatrix().setTranslate(width * (1 - scale), 0);
        } else if (child == rightMenu && !skipTransform) {
            final float scale = Math.max(minScale, 1.0f
                    - Math.abs((1.0f - minScale)
                    * (((float) (width - scrollX)) / width)));
            t.setTransformationType(Transformation.TYPE_BOTH);
            t.getMatrix().setTranslate(-width * (1 - scale), 0);
        } else if (child == indicator) {
            int childWidth = child.getWidth() - child.getPaddingLeft() - child.getPaddingRight();
            float offset = ((float) (width - scrollX)) / width;
            float alphaFactor = Math.max(0, 1 - Math.abs(offset));
            float scaleFactor = Math.max(0, 1 - Math.abs(offset));
            t.setTransformationType(Transformation.TYPE_BOTH);
            if (!skipTransform) {
                t.setAlpha(alphaFactor);
            }
            t.getMatrix().setTranslate(-childWidth * scaleFactor, 0);
        }

        // Returning true tells the framework to apply t to every child, including those this
        // method left unchanged.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    /**
     * Each child spec comes from an exact pixel size, so every child is told its size rather than
     * choosing one. Content and the additional layer get the full view size; the shadow grows by
     * its background drawable's padding; both menus are menuOffset narrower; the indicator is a
     * square of indicatorSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
        content.measure(childWidthSpec, childHeightSpec);
        if (contentShadow != null) {
            Drawable shadowDrawable = contentShadow.getBackground();
            if (shadowDrawable != null) {
                // Stores the drawable padding in backgroundPadding; onLayout reuses those values
                // to push the shadow outward by the same amounts.
                shadowDrawable.getPadding(backgroundPadding);
                int finalWidth = backgroundPadding.left + width + backgroundPadding.right;
                int finalHeight = backgroundPadding.top + height + backgroundPadding.bottom;
                int shadowWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
                        finalWidth);
                int shadowHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                        finalHeight);
                contentShadow.measure(shadowWidthSpec, shadowHeightSpec);
            }
        }
        if (additionalContent != null) {
            additionalContent.measure(childWidthSpec, childHeightSpec);
        }
        int menuWidth = width - menuOffset;
        childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, menuWidth);
        if (leftMenu != null) {
            leftMenu.measure(childWidthSpec, childHeightSpec);
        }
        if (rightMenu != null) {
            rightMenu.measure(childWidthSpec, childHeightSpec);
        }
        if (indicator != null) {
            childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, indicatorSize);
            childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, indicatorSize);
            indicator.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change moves every page's scroll target, so any running animation is ended and
        // the view jumps straight to the current item's new position.
        if (w != oldw) {
            completeScroll();
            scrollTo(getScrollForItem(currentItem), getScrollY());
        }
    }

    /**
     * Content fills the view at x 0. With width 1080 and menuOffset 180 the left menu spans
     * -900..0 and the right menu 1080..1980, so scrolling by plus or minus the card width (900)
     * shows a menu with 180 pixels of content still visible. The indicator sits just past the
     * right edge, centred vertically.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        if (contentShadow != null
                && contentShadow.getBackground() != null) {
            contentShadow.layout(-backgroundPadding.left,
                    -backgroundPadding.top, width + backgroundPadding.right,
                    height + backgroundPadding.bottom);
        }
        if (additionalContent != null) {
            additionalContent.layout(0, 0, width, height);
        }
        if (leftMenu != null) {
            leftMenu.layout(menuOffset - width, 0, 0, height);
        }
        if (rightMenu != null) {
            rightMenu.layout(width, 0, width - menuOffset + width, height);
        }
        if (indicator != null) {
            int indicatorWidth = indicator.getMeasuredWidth();
            int indicatorHeight = indicator.getMeasuredHeight();
            int offset = (height - indicatorHeight) / 2;
            indicator.layout(width, offset, indicatorWidth + width, indicatorHeight + offset);
        }
        // The first layout after attaching snaps to the current item, because page positions are
        // only known once children are laid out.
        if (firstLayout) {
            scrollTo(getScrollForItem(currentItem), getScrollY());
        }
        firstLayout = false;
    }

    /**
     * Called on each frame while invalidated: it copies the scroller position into the view and
     * re-posts itself until the scroller finishes, then completeScroll settles the final state and
     * fires end callbacks.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            // When the scroller reports an unchanged position the view is marked idle, though the
            // loop keeps posting until the scroller finishes.
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                notifyScrolled(x);
            } else {
                setScrollState(SCROLL_STATE_IDLE);
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }

        completeScroll();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        scrollPos = x;
    }

    /**
     * Splits the scroll into whole widths and a remainder using Java integer division, which
     * truncates toward zero. With width 1080, x 1620 gives position 1, 540 pixels and offset 0.5;
     * x -450 gives position 0, -450 pixels and offset about -0.417. After reporting, it runs the
     * transformers for the new position.
     */
    private void notifyScrolled(int xPosition) {
        int width = getWidth();
        int previousItem = width == 0 ? 0 : xPosition / width;
        int positionOffsetPixels = width == 0 ? 0 : xPosition % width;
        float positionOffset = width == 0 ? 0f : (float) positionOffsetPixels / (float) width;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(this, previousItem, positionOffset, positionOffsetPixels);
        }
        applyContentTransform();
        applyMenuTransform();
        applyIndicatorTransform();
    }

    /**
     * Every child except the menus and the indicator, including content, shadow and additional
     * layer, gets its left edge minus scroll, in card widths. For content at 0 with scroll -900
     * and card width 900 that value is 1.
     */
    private void applyContentTransform() {
        if (contentTransformer != null) {
            int scrollX = getScrollX();
            int width = getCardWidth();
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child == leftMenu || child == rightMenu || child == indicator) {
                    continue;
                }
                final float scale = (float) (child.getLeft() - scrollX) / width;
                contentTransformer.transform(child, scale);
            }
        }
    }

    private void applyMenuTransform() {
        if (menuTransformer != null) {
            int scrollX = getScrollX();
            int width = getCardWidth();
            if (leftMenu != null) {
                // The left menu's value is 0 when fully open at scroll -width and -1 when content
                // is centred; the right menu's is 0 at scroll +width and 1 at scroll 0.
                final float leftScale = (float) (-width - scrollX) / width;
                menuTransformer.transform(leftMenu, leftScale);
            }
            if (rightMenu != null) {
                final float rightScale = (float) (width - scrollX) / width;
                menuTransformer.transform(rightMenu, rightScale);
            }
        }
    }

    private void applyIndicatorTransform() {
        if (indicatorTransformer != null) {
            int scrollX = getScrollX();
            int width = getCardWidth();
            if (indicator != null) {
                final float scale = (float) (width - scrollX) / width;
                indicatorTransformer.transform(indicator, scale);
            }
        }
    }

    /**
     * Repeating a state is ignored, so listeners and layer changes fire only on real transitions.
     * Any non-idle state puts children on hardware layers during motion.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        setChildrenLayerType(newState != SCROLL_STATE_IDLE);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(this, newState);
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * Acts only if an animation was started by smoothScrollTo. It aborts the scroller, jumps to
     * its last computed position, reapplies transformers, goes idle and reports onPageChangeEnded
     * when the item changed; the scrolling flag is cleared either way.
     */
    private void completeScroll() {
        if (scrolling) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                applyContentTransform();
                applyMenuTransform();
                applyIndicatorTransform();
            }
            setScrollState(SCROLL_STATE_IDLE);

            if (pageChangeListener != null && previousItem != currentItem) {
                pageChangeListener.onPageChangeEnded(this, previousItem, currentItem);
            }
        }

        scrolling = false;
    }

    private boolean scrolling;

    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

    /**
     * Maps dt in 0..1 through a sine centred on 0.5, so the result is negative below 0.5 and
     * positive above; smoothScrollTo uses it to shape the snap distance.
     */
    float getSineInfluence(float dt) {
        return (float) Math.sin((float) ((dt - 0.5f) * 0.4712389167638204));
    }

    /**
     * Duration comes from an eased distance: half the width plus half the width times the sine
     * influence of the travelled fraction. With a velocity the time is 4 * round(1000 * distance /
     * velocity) ms, otherwise 400 ms, always capped at 400; for distance 600 at 3000 px/s that is
     * 800 ms, cut to 400.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0) {
            setScrollingCacheEnabled(false);
            return;
        }

        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // A zero distance needs no animation, so any previous scroll is finished and the state
        // goes idle right away.
        if (dx == 0 && dy == 0) {
            completeScroll();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        setScrollingCacheEnabled(true);
        setScrollState(SCROLL_STATE_SETTLING);
        // Marks an animation in flight so completeScroll knows it has work to do; invalidate then
        // starts the computeScroll loop.
        scrolling = true;

        final int width = getWidth();
        final int halfWidth = width / 2;
        final float distanceInfluenceForSnapDuration = Math.min(1.0f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth
                * getSineInfluence(distanceInfluenceForSnapDuration);

        int duration = 0;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            duration = 400;
        }
        duration = Math.min(duration, 400);

        scroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    void setItem(int item, boolean smoothScroll, boolean always) {
        setItemInternal(item, smoothScroll, always, 0);
    }

    /**
     * The always flag forces a re-snap to the same item, used after a drag or cancel to settle the
     * card. onPageSelected fires before any movement and only when the index really changes, with
     * previousItem updated first.
     */
    void setItemInternal(int item, boolean smoothScroll, boolean always,
                         int velocity) {
        if (!always && this.currentItem == item) {
            setScrollingCacheEnabled(false);
            return;
        }
        item = clampItem(item);

        final boolean dispatchSelected = this.currentItem != item;
        previousItem = this.currentItem;
        currentItem = item;
        final int destX = getScrollForItem(currentItem);
        if (dispatchSelected && pageChangeListener != null) {
            pageChangeListener.onPageSelected(this, previousItem, currentItem);
        }

        if (smoothScroll) {
            smoothScrollTo(destX, 0, velocity);
        } else {
            completeScroll();
            scrollTo(destX, 0);
            notifyScrolled(destX);
        }
    }

    /**
     * Folds any integer into 0, 1 or 2, then removes the item the sliding mode has no page for.
     * For example 5 becomes 2; in SLIDING_LEFT that 2 then becomes 0, and in SLIDING_RIGHT a -3
     * becomes 0 and then 2.
     */
    int clampItem(int item) {
        if (item > 1) {
            item = 2;
        } else if (item < 1) {
            item = 0;
        }
        if (slidingMode == SLIDING_LEFT && item > 1) {
            item = 0;
        }
        if (slidingMode == SLIDING_RIGHT && item < 1) {
            item = 2;
        }
        return item;
    }

    /**
     * Returns the scroll x for an item relative to content's left edge, offset by one card width
     * per side. With content at 0 and card width 900, SLIDING_LEFT_RIGHT gives -900, 0 and 900; a
     * mode without a given side maps that item onto the content position.
     */
    int getScrollForItem(int item) {
        if (slidingMode == SLIDING_LEFT) {
            if (item == 0) {
                return content.getLeft() - getCardWidth();
            } else if (item == 1 || item == 2) {
                return content.getLeft();
            }
        } else if (slidingMode == SLIDING_RIGHT) {
            if (item == 0 || item == 1) {
                return content.getLeft();
            } else if (item == 2) {
                return content.getLeft() + getCardWidth();
            }
        } else if (slidingMode == SLIDING_LEFT_RIGHT) {
            if (item == 0) {
                return content.getLeft() - getCardWidth();
            } else if (item == 1) {
                return content.getLeft();
            } else if (item == 2) {
                return content.getLeft() + getCardWidth();
            }
        }
        return 0;
    }

    public void setCurrentItem(int item) {
        setItem(item, true, false);
    }

    public void setCurrentItemSmooth(int item, boolean smoothScroll) {
        setItem(item, smoothScroll, false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Only the three sliding constants are accepted; any other value throws instead of being
     * stored.
     */
    public void setSlidingMode(int mode) {
        if (mode == SLIDING_LEFT || mode == SLIDING_RIGHT || mode == SLIDING_LEFT_RIGHT) {
            this.slidingMode = mode;
        } else {
            throw new IllegalStateException("SlidingMode must be SLIDINGMODE_LEFT, "
                    + "SLIDINGMODE_RIGHT, or SLIDINGMODE_LEFT_RIGHT");
        }
    }

    public int getSlidingMode() {
        return slidingMode;
    }

    public void setTouchMode(int mode) {
        if (mode == TOUCH_FULLSCREEN || mode == TOUCH_MARGIN || mode == TOUCH_NONE) {
            this.touchMode = mode;
        } else {
            throw new IllegalStateException("TouchMode must be set to either"
                    + "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
    }

    public int getTouchMode() {
        return touchMode;
    }


    /**
     * The inflated layout has no parent, so it receives default layout params when added to this
     * view.
     */
    private void setContent(int res) {
        setContent(LayoutInflater.from(getContext()).inflate(res, null));
    }

    /**
     * Replacing a page removes the old view first, so only one view at a time fills each page.
     */
    private void setContent(View view) {
        if (content != null) {
            this.removeView(content);
        }
        content = view;
        addView(content);
    }

    public View getContent() {
        return content;
    }


    private void setAdditionalContent(int res) {
        long time1 = SystemClock.elapsedRealtime();
        setAdditionalContent(LayoutInflater.from(getContext()).inflate(res, null));
    }

    private void setAdditionalContent(View view) {
        if (additionalContent != null) {
            this.removeView(additionalContent);
        }
        additionalContent = view;
        addView(additionalContent);
    }

    public View getAdditionalContent() {
        return additionalContent;
    }

    private void setLeftMenu(int res) {
        setLeftMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    private void setLeftMenu(View view) {
        if (leftMenu != null) {
            this.removeView(leftMenu);
        }
        leftMenu = view;
        addView(leftMenu);
    }

    public View getLeftMenu() {
        return leftMenu;
    }

    private void setRightMenu(int res) {
        setRightMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    private void setRightMenu(View view) {
        if (rightMenu != null) {
            this.removeView(rightMenu);
        }
        rightMenu = view;
        addView(rightMenu);
    }

    public View getRightMenu() {
        return rightMenu;
    }

    private void setContentShadow(View view) {
        if (contentShadow != null) {
            this.removeView(contentShadow);
        }
        contentShadow = view;
        addView(contentShadow);
    }

    private void setMenuIndicator(ImageView view) {
        if (indicator != null) {
            this.removeView(indicator);
        }
        indicator = view;
        addView(indicator);
    }

    public void setIndicatorDrawable(int res) {
        setIndicatorDrawable(getResources().getDrawable(res));
    }

    public void setIndicatorDrawable(Drawable drawable) {
        if (indicator != null && drawable != null) {
            indicator.setImageDrawable(createIndicatorDrawable(drawable));
        }
    }

    /**
     * 设置菜单的偏移量，默认值为0
     */
    public void setMenuOffset(int offset) {
        menuOffset = offset;
    }

    /**
     * 设置滑动是否可用
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /**
     * 获取是否处于菜单左侧或菜单右侧
     */
    public boolean isAtEdgeItem() {
        return currentItem == 0 || currentItem == 2;
    }

    /**
     * 获取第一个页面的宽度
     */
    public int getCardWidth() {
        return content.getWidth() - menuOffset;
    }

    /**
     * 设置默认情况下不接受touch的View
     */
    public void setIgnoredViews(ArrayList<View> views) {
        ignoredViews.addAll(views);
    }

    /**
     * Compares the event's coordinates, relative to this view, with each ignored view's window
     * location and size. Views of zero width or height never match, and an empty list always
     * yields false.
     */
    private boolean isTouchInIgnoredView(MotionEvent ev) {
        int pointX = (int) ev.getX();
        int pointY = (int) ev.getY();

        for (View view : ignoredViews) {
            int[] l = new int[2];
            view.getLocationInWindow(l);

            int left = l[0];
            int top = l[1];
            int right = view.getWidth() + left;
            int bottom = view.getHeight() + top;

            if (((left < right) && (top < bottom)) && (pointX >= left && pointX < right) && (pointY >= top && pointY < bottom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * x is in content coordinates; for example with content spanning 0..1080 and a 144 pixel band,
     * SLIDING_LEFT accepts 0..144 and SLIDING_RIGHT accepts 936..1080.
     */
    private boolean isInSlidingEdge(int x) {
        final int left = content.getLeft();
        final int right = content.getRight();
        if (slidingMode == SLIDING_LEFT) {
            return x >= left
                    && x <= left + edgeWidth;
        } else if (slidingMode == SLIDING_RIGHT) {
            return x <= right
                    && x >= right - edgeWidth;
        } else if (slidingMode == SLIDING_LEFT_RIGHT) {
            return (x >= left
                    && x <= left + edgeWidth) || (x <= right
                    && x >= right - edgeWidth);
        }
        return false;
    }

    /**
     * The event x plus scrollPos gives content coordinates. On the content page the touch mode
     * decides. With a menu open every touch is allowed, and one landing on content's span also
     * arms quick return so a tap there can close the menu.
     */
    private boolean isTouchAllowed(MotionEvent ev) {
        int x = (int) (ev.getX() + scrollPos);
        boolean allowed = false;
        if (!isAtEdgeItem()) {
            switch (touchMode) {
                case TOUCH_FULLSCREEN:
                    allowed = !isTouchInIgnoredView(ev);
                    break;
                case TOUCH_MARGIN:
                    allowed = isInSlidingEdge(x);
                    break;
                case TOUCH_NONE:
                    return false;
            }
        } else {
            if (x >= 0 && x <= (getCardWidth() + menuOffset)) {
                setQuickReturn(true);
            }
            allowed = true;
        }
        return allowed;
    }

    /**
     * dx is finger movement, positive to the right. From the content page, SLIDING_LEFT only
     * accepts rightward moves that reveal the left menu; with a menu open only the direction back
     * toward the content counts.
     */
    private boolean isDragAllowed(float dx) {
        if (!isAtEdgeItem()) {
            if (slidingMode == SLIDING_LEFT) {
                return dx > 0;
            } else if (slidingMode == SLIDING_RIGHT) {
                return dx < 0;
            } else if (slidingMode == SLIDING_LEFT_RIGHT) {
                return true;
            }
        } else {
            if (slidingMode == SLIDING_LEFT) {
                return dx < 0;
            } else if (slidingMode == SLIDING_RIGHT) {
                return dx > 0;
            } else if (slidingMode == SLIDING_LEFT_RIGHT) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bounds match the outermost scroll targets of getScrollForItem, so a drag can never pull
     * past the last available page.
     */
    private int getLeftBound() {
        if (slidingMode == SLIDING_LEFT) {
            return content.getLeft() - getCardWidth();
        } else if (slidingMode == SLIDING_RIGHT) {
            return content.getLeft();
        } else if (slidingMode == SLIDING_LEFT_RIGHT) {
            return content.getLeft() - getCardWidth();
        }
        return 0;
    }

    private int getRightBound() {
        if (slidingMode == SLIDING_LEFT) {
            return content.getLeft();
        } else if (slidingMode == SLIDING_RIGHT) {
            return content.getLeft() + getCardWidth();
        } else if (slidingMode == SLIDING_LEFT_RIGHT) {
            return content.getLeft() + getCardWidth();
        }
        return 0;
    }

    /**
     * Starting a real drag clears quick return, so lifting the finger then settles by drag rules
     * rather than closing the menu.
     */
    private void startDrag() {
        dragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        setQuickReturn(false);
    }

    /**
     * Resets every per-gesture flag and returns the velocity tracker to its pool; a new one is
     * obtained on the next event.
     */
    private void endTouch() {
        setQuickReturn(false);
        dragging = false;
        touchIgnored = false;
        activePointerId = INVALID_POINTER;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Until a drag starts, lastMotionX and lastMotionY still hold the down position, so dx is the
     * full travel so far. A drag starts once travel passes touchSlop, is more horizontal than
     * vertical and goes in an allowed direction; travel past the slop that fails those tests
     * ignores the rest of the gesture.
     */
    private void determineDrag(MotionEvent ev) {
        final int activePointerId = this.activePointerId;
        if (activePointerId == INVALID_POINTER) {
            return;
        }
        final int pointerIndex = getActivePointerIndex(ev, activePointerId);
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float dx = x - lastMotionX;
        final float xDiff = Math.abs(dx);
        final float y = MotionEventCompat.getY(ev, pointerIndex);
        final float yDiff = Math.abs(y - lastMotionY);

        boolean atEdge = isAtEdgeItem();
        if (xDiff > touchSlop && xDiff > yDiff && isDragAllowed(dx)) {
            startDrag();
            lastMotionX = x;
            lastMotionY = y;
            setScrollingCacheEnabled(true);
        } else if (xDiff > touchSlop) {
            touchIgnored = true;
        }
    }

    /**
     * A fling needs both travel above minFlingDistance and speed above minFlingVelocity; a
     * rightward fling from item 1 targets 0, a leftward one targets 2. Otherwise the nearest page
     * wins: pageOffset 0.6 from item 1 gives round(1.6) = 2, and 0.4 gives 1. The result may be
     * out of range; setItemInternal clamps it.
     */
    private int determineTargetPage(float pageOffset, int velocity, int deltaX) {
        int targetPage = currentItem;
        if (Math.abs(deltaX) > minFlingDistance && Math.abs(velocity) > minFlingVelocity) {
            if (velocity > 0 && deltaX > 0) {
                targetPage -= 1;
            } else if (velocity < 0 && deltaX < 0) {
                targetPage += 1;
            }
        } else {
            targetPage = Math.round(currentItem + pageOffset);
        }
        return targetPage;
    }

    /**
     * Children get the key first; only an unconsumed event reaches the page keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return arrowScroll(FOCUS_LEFT);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return arrowScroll(FOCUS_RIGHT);
                case KeyEvent.KEYCODE_TAB:
                    if (event.hasNoModifiers()) {
                        return arrowScroll(FOCUS_FORWARD);
                    } else
                    if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                        return arrowScroll(FOCUS_BACKWARD);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Moves focus inside the current page when a focusable exists in that direction, otherwise
     * changes pages. A rightward target that is not to the right of the focused view pages
     * instead. A sound plays only when something was handled.
     */
    public boolean arrowScroll(int direction) {
        View currentFocused = findFocus();
        if (currentFocused == this) currentFocused = null;
        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused,
                direction);
        if (nextFocused != null && nextFocused != currentFocused) {
            if (direction == View.FOCUS_LEFT) {
                handled = nextFocused.requestFocus();
            } else if (direction == View.FOCUS_RIGHT) {
                if (currentFocused != null && nextFocused.getLeft() <= currentFocused.getLeft()) {
                    handled = pageRight();
                } else {
                    handled = nextFocused.requestFocus();
                }
            }
        } else if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {
            handled = pageLeft();
        } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
            handled = pageRight();
        }

        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        }
        return handled;
    }

    /**
     * Moves one item left, so from 1 to 0 or from 2 to 1.
     */
    boolean pageLeft() {
        if (currentItem > 0) {
            setCurrentItemSmooth(currentItem - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Moves right only from item 0, bringing the content back; from items 1 and 2 it reports not
     * handled.
     */
    boolean pageRight() {
        if (currentItem < 1) {
            setCurrentItemSmooth(currentItem + 1, true);
            return true;
        }
        return false;
    }

    /**
     * If the lifted pointer was the tracked one, tracking moves to the other of the first two
     * pointers, and the velocity history is cleared so speed is not mixed across fingers.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * An unknown pointer id falls back to index 0 instead of an index that would fail in getX.
     */
    private int getActivePointerIndex(MotionEvent ev, int id) {
        int index = MotionEventCompat.findPointerIndex(ev, id);
        if (index == -1) {
            return 0;
        }
        return index;
    }

    private void setQuickReturn(boolean quickReturn) {
        this.quickReturn = quickReturn;
    }

    private boolean isQuickReturn() {
        return this.quickReturn;
    }

    /**
     * Returning true takes the gesture away from the children. That happens once determineDrag has
     * started a drag, or at once when quick return is armed by a touch on the content strip while
     * a menu is open.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Up and cancel end the gesture; after an ignored down, every later event is refused,
        // while a new down always gets a fresh check.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || (action != MotionEvent.ACTION_DOWN && touchIgnored)) {
            endTouch();
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                determineDrag(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                this.lastMotionX = this.downX = ev.getX();
                this.lastMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                if (isTouchAllowed(ev)) {
                    // A new touch stops any settling animation so the finger takes the card from
                    // where it is.
                    completeScroll();
                    dragging = false;
                    touchIgnored = false;
                } else {
                    touchIgnored = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
        }
        // Movement is recorded only until a drag starts; after that onTouchEvent feeds the
        // tracker.
        if (!dragging) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
        }
        return dragging || isQuickReturn();
    }

    /**
     * Without a drag in progress every event is rechecked with isTouchAllowed, so a disallowed
     * touch ends the gesture at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        if (!dragging && !isTouchAllowed(ev)) {
            endTouch();
            return false;
        }
        final int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = downX = ev.getX();
                lastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    determineDrag(ev);
                    if (touchIgnored) {
                        return false;
                    }
                }
                if (dragging) {
                    final int activePointerIndex = getActivePointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    // Scroll moves opposite to the finger: moving right by 30 pixels lowers
                    // scrollX by 30, pulling the left menu into view.
                    final float deltaX = lastMotionX - x;
                    lastMotionX = x;

                    float oldScrollX = getScrollX();
                    float scrollX = oldScrollX + deltaX;
                    final float leftBound = getLeftBound();
                    final float rightBound = getRightBound();
                    if (scrollX < leftBound) {
                        scrollX = leftBound;
                    } else if (scrollX > rightBound) {
                        scrollX = rightBound;
                    }
                    // The cast truncates scrollX, so the dropped fraction is added to lastMotionX
                    // and carried into the next move rather than lost.
                    lastMotionX += scrollX - (int) scrollX;
                    scrollTo((int) scrollX, getScrollY());
                    notifyScrolled((int) scrollX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    final int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
                    // pageOffset is the distance from the current item's resting scroll in card
                    // widths; with card width 900, ending 540 pixels right of item 1 gives 0.6.
                    int oldScrollX = getScrollX() - getScrollForItem(currentItem);
                    final float pageOffset = ((float) (oldScrollX)) / getCardWidth();
                    final int activePointerIndex = getActivePointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    final int totalDelta = (int) (x - downX);
                    int nextPage = determineTargetPage(pageOffset, initialVelocity, totalDelta);
                    setItemInternal(nextPage, true, true, initialVelocity);

                    activePointerId = INVALID_POINTER;
                    endTouch();
                } else if (isQuickReturn()) {
                    setCurrentItem(1);
                    endTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back to the item it started from; always is true because
                // that item equals currentItem.
                if (dragging) {
                    setItem(currentItem, true, true);
                    activePointerId = INVALID_POINTER;
                    endTouch();
                }
                break;
            // A new finger takes over tracking, and its x becomes the reference for the next move
            // delta.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                lastMotionX = x;
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                // Re-reads the reference x for the pointer handlePointerUp chose; any exception
                // from the index lookup is swallowed and the old value kept.
                try {
                    final int activePointerId = this.activePointerId;
                    final int pointerIndex = getActivePointerIndex(ev, activePointerId);
                    lastMotionX = MotionEventCompat.getX(ev, pointerIndex);
                } catch (Exception e) {

                }
                break;
        }
        return true;
    }

    /**
     * Fraction of a card width between the scroll and content's left edge: scroll -450 with card
     * width 900 gives 0.5.
     */
    protected float getPercentOpen() {
        return Math.abs(scrollPos - content.getLeft()) / getCardWidth();
    }

    @SuppressWarnings("deprecation")
    private void setChildrenLayerType(boolean enable) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != indicator) {
                ViewCompat.setLayerType(child, enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, (Paint) null);
            }
        }
    }

    /**
     * The shadow's blur radius equals the padding, which the indicator view reserves on each side
     * so the blur fits inside the view.
     */
    private static ShapeDrawable createIndicatorShape(int indicatorSize, int indicatorPadding, int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.setPadding(new Rect());
        Paint paint = shapeDrawable.getPaint();
        paint.setShadowLayer(indicatorPadding, 0.0f, 0.0f, Color.parseColor("#90000000"));
        paint = shapeDrawable.getPaint();
        paint.setColor(color);
        return shapeDrawable;
    }

    /**
     * Layers the coloured circle below the given image so the image draws on top of it.
     */
    private Drawable createIndicatorDrawable(Drawable drawable) {
        return new LayerDrawable(new Drawable[]{indicatorShape, drawable});
    }

    /**
     * Only recolours the indicator circle; super is not called, so the view's own background stays
     * unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (indicatorShape != null) {
            indicatorShape.getPaint().setColor(color);
            indicatorShape.invalidateSelf();
        }
    }

    /**
     * Only the current item index is saved; restoring scrolls back to it smoothly through
     * setCurrentItem.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState, currentItem);
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentItem(ss.getCurrentItem());
    }

    /**
     * Parcels the parent state followed by one int, and reads them back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        private final int currentItem;

        public SavedState(Parcelable superState, int currentItem) {
            super(superState);
            this.currentItem = currentItem;
        }

        private SavedState(Parcel in) {
            super(in);
            currentItem = in.readInt();
        }

        public int getCurrentItem() {
            return currentItem;
        }

        @Override
        public void writeToParcel(Parcel out, int arg1) {
            super.writeToParcel(out, arg1);
            out.writeInt(currentItem);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };
    }


    /**
     * Contract for scroll-driven styling: transform receives a child and its distance from the
     * resting position in card widths, 0 when that page is in place. notifyScrolled calls it on
     * every scroll step, and completeScroll after a jump, with left edge minus scroll divided by
     * card width for content-layer children, and the fixed formulas in applyMenuTransform and
     * applyIndicatorTransform for the menus and indicator.
     */
    public interface Transformer {
        /**
         * 根据滚动位置变换视图
         * @param v 滚动视图
         * @param percentOpen 视图相对当前滚动位置的偏移，以卡片宽度为单位
         */
        void transform(View v, float percentOpen);
    }

    /**
     * Callbacks fire in this order during a change: onPageSelected as soon as the target is
     * chosen, onPageScrollStateChanged on each real state change, onPageScrolled per step, and
     * onPageChangeEnded when an animated scroll completes on a different item.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(MenuCard menuCard, int position, float positionOffset,
                            int positionOffsetPixels);

        void onPageSelected(MenuCard menuCard, int previousItem, int currentItem);

        void onPageChangeEnded(MenuCard menuCard, int previousItem, int currentItem);

        void onPageScrollStateChanged(MenuCard menuCard, int state);
    }
    
}
