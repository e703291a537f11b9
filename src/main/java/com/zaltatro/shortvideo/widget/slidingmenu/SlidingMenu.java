package com.zaltatro.shortvideo.widget.slidingmenu;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 右滑露出下层菜单的容器：把页面内容放进上层 CustomViewAbove，拖过一半宽度或快速右滑即为打开。
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final CustomViewAbove above;
    private View menu;
    private final ViewDragHelper dragHelper;
    private final List<View> ignoredViews = new ArrayList<View>();
    private boolean slidingEnabled = true;
    private boolean fadeEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int mode = LEFT;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private CustomViewAbove.OnPageChangeListener pageChangeListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        above = new CustomViewAbove(activity);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    /**
     * 把页面内容移入上层：SLIDING_WINDOW 取整个窗口内容（含标题栏），SLIDING_CONTENT 只取 content 区域。
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (getParent() != null) {
            return;
        }
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
            above.addView(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE || isInIgnoredView(ev)) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == above && touchModeAbove == TOUCHMODE_FULLSCREEN;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(above, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            boolean open = xvel > dragHelper.getMinVelocity() * 4 || (xvel >= 0 && releasedChild.getLeft() > width / 2);
            dragHelper.settleCapturedViewAt(open ? width : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int width = getWidth();
            if (width <= 0) {
                return;
            }
            float openRatio = left / (float) width;
            if (fadeEnabled && menu != null) {
                menu.setAlpha(openRatio);
            }
            if (pageChangeListener != null) {
                // 页面 0 为菜单，1 为内容：内容向右移开时，从页面 0 看偏移为 1 - openRatio
                pageChangeListener.onPageScrolled(0, 1 - openRatio, width - left);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            boolean opened = above.getLeft() >= getWidth() && getWidth() > 0;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(opened ? 0 : 1);
            }
            if (opened) {
                if (openedListener != null) {
                    openedListener.onOpened();
                }
            } else if (closedListener != null) {
                closedListener.onClosed();
            }
        }
    }
}
