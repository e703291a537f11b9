/*
 * A FrameLayout that lets the user drag its last child inside its bounds with ViewDragHelper.
 * Touch events go through shouldInterceptTouchEvent and processTouchEvent. The helper callbacks
 * accept only that child and clamp it against the padding. Each move is saved in lastPosition.
 * onLayout then puts the child back at that spot after every layout pass, pulls it up so it fits
 * the height, and hides it when the layout is too short.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

public class LyricDraggableLayout extends FrameLayout {
    /**
     * Helper 是用来进行拖拽处理的工具类
     */
    private ViewDragHelper dragHelper;
    /**
     * 需要拖拽的子View
     */
    private View draggableView;
    /**
     * 上次移动的位置
     */
    private Point lastPosition = new Point();

    public LyricDraggableLayout(Context context) {
        this(context, null);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //拖拽帮助类
        setupDragHelper(context);
    }

    private void setupDragHelper(Context context) {
        //创建DraggerHelper，灵敏度 SENSITIVITY的值是0.8,callback 是Callback的实体类。
        dragHelper = ViewDragHelper.create(this, 0.8f, new ViewDragHelper.Callback() {
            /**
             * 根据返回结果决定当前child是否可以拖拽
             *
             * @param child     当前被拖拽的View
             * @param pointerId 多点触摸，手指的id
             * @return 是否拖拽
             */
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == draggableView;
            }

            /**
             * 拖拽的水平方向
             *
             * @param child 被拖拽View
             * @param left  即将移动到的左边距
             * @param dx    变化量
             * @return 实际需要移动到的左边距
             */
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Clamps left into [paddingLeft, width - childWidth - paddingLeft]. For example,
                // width 1000, child 300 and padding 20 give [20, 680]. If the child is wider, min
                // returns the negative upper bound.
                final int leftBound = getPaddingLeft();
                final int rightBound = getWidth() - child.getWidth() - leftBound;
                final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
                return newLeft;
            }

            /**
             * 拖拽的垂直方向
             *
             * @param child 被拖拽View
             * @param top   即将移动到的上边距
             * @param dy    变化量
             * @return 实际需要移动到的上边距
             */
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Uses the same clamp vertically. Height 800, child 100 and top padding 10 give
                // [10, 690].
                final int topBound = getPaddingTop();
                final int bottomBound = getHeight() - child.getHeight() - topBound;
                int newTop = Math.min(Math.max(top, topBound), bottomBound);
                return newTop;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Saves the child's real position after the clamp, which onLayout then reuses.
                if (changedView == draggableView) {
                    lastPosition.x = draggableView.getLeft();
                    lastPosition.y = draggableView.getTop();
                }
            }

            /**
             * 决定拖拽的最多移动距离
             * @param child 被拖拽View
             * @return 水平方向最多可移动距离
             */
            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range for the draggable child lets the helper intercept a drag that
                // starts on a clickable child; every other view gets 0.
                return draggableView == child ? child.getWidth() : 0;
            }

            /**
             * 决定拖拽的最多移动距离
             * @param child 被拖拽View
             * @return 垂直方向最多可移动距离
             */
            @Override
            public int getViewVerticalDragRange(View child) {
                return draggableView == child ? child.getHeight() : 0;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                //不允许父类在滑动的时候拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //判断是否要拦截事件。比如说水平竖直方向上事件的的拦截和传递
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果onInterceptTouchEvent里面有 返回true，则这里消耗了拖拽事件，否则不会走这里。
        dragHelper.processTouchEvent(event);
        boolean isHandled =
                //ViewDragHelper.STATE_DRAGGING : 正在被拖拽
                //ViewDragHelper.STATE_SETTLING : fling完毕后被放置到一个位置
                dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
        return isHandled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //        手动布局一下子布局
        super.onLayout(changed, l, t, r, b);
        // draggableView is set in onFinishInflate and is null for a layout built without
        // inflation or without children; then only the default layout applies.
        if (draggableView == null) {
            return;
        }
        int draggableHeight = draggableView.getMeasuredHeight();
        int layoutHeight = b - t;
        int left = lastPosition.x;
        int top = lastPosition.y;
        // The stored top is pulled up so the child's bottom stays inside the layout. For example,
        // height 400, child 100 and stored y 350 give a top of 300. Left is not adjusted.
        if (top + draggableHeight > layoutHeight) {
            top = layoutHeight - draggableHeight;
        }
        // The child is hidden while the layout is no taller than it and shown again once the
        // layout grows. A child that is GONE counts as not visible and is switched to VISIBLE
        // here.
        if (layoutHeight <= draggableHeight && draggableView.getVisibility() == View.VISIBLE) {
            //布局高度放不下拖拽View时隐藏它
            draggableView.setVisibility(View.INVISIBLE);
        } else if (layoutHeight > draggableHeight && draggableView.getVisibility() != View.VISIBLE) {
            draggableView.setVisibility(View.VISIBLE);
        }
        // Runs after super.onLayout, so it overrides the FrameLayout gravity placement with the
        // saved position.
        draggableView.layout(left, top, left + draggableView.getMeasuredWidth(), top +
                draggableView.getMeasuredHeight());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        //        获取需要拖拽的View
        draggableView = getChildAt(getChildCount() - 1);
    }

    public Point getLastPosition() {
        // Returns a copy, so callers cannot change the stored position.
        return new Point(lastPosition);
    }
}
