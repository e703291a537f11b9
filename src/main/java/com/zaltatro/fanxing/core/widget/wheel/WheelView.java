package com.zaltatro.fanxing.core.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing visibleItems rows with the current item in the middle. Dragging moves
 * the rows; the current item changes each half row, and on release the wheel settles on it.
 */
public class WheelView extends ViewGroup {
    private WheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private int offset;
    private int itemHeight;
    private float lastY;
    private boolean scrolling;
    private ValueAnimator settle;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(true);
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        invalidateWheel(true);
    }

    public WheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
            invalidateWheel(false);
        }
    }

    public void addChangingListener(OnWheelChangedListener l) {
        changingListeners.add(l);
    }

    public void addScrollingListener(OnWheelScrollListener l) {
        scrollingListeners.add(l);
    }

    /**
     * Rebuilds the rows from the adapter; clearCaches drops the old row views.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            removeAllViews();
            if (adapter != null && currentItem >= adapter.getItemsCount()) {
                currentItem = Math.max(0, adapter.getItemsCount() - 1);
            }
        }
        fillRows();
        requestLayout();
        invalidate();
    }

    /**
     * One row view per position from half the visible rows above the current item to half below,
     * plus one on each side for the rows coming in while dragging.
     */
    private void fillRows() {
        int rows = visibleItems + 2;
        for (int i = 0; i < rows; i++) {
            int index = currentItem - rows / 2 + i;
            View cached = i < getChildCount() ? getChildAt(i) : null;
            View row = null;
            if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
                row = adapter.getItem(index, cached, this);
            }
            if (cached == null) {
                cached = row != null ? row : new View(getContext());
                addView(cached);
            } else if (row != null && row != cached) {
                removeViewAt(i);
                addView(row, i);
                cached = row;
            }
            cached.setVisibility(row == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rows = getChildCount();
        int centerTop = (getHeight() - itemHeight) / 2;
        for (int i = 0; i < rows; i++) {
            int top = centerTop + (i - rows / 2) * itemHeight - offset;
            getChildAt(i).layout(0, top, r - l, top + itemHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (settle != null) {
                    settle.cancel();
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                int dy = (int) (lastY - event.getY());
                scrollBy(dy);
                lastY -= dy;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settleOnCurrent();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the rows by dy pixels; each half row passed moves the current item by one, within the
     * first and last item.
     */
    private void scrollBy(int dy) {
        offset += dy;
        while (offset > itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
            offset -= itemHeight;
            setCurrentItem(currentItem + 1);
        }
        while (offset < -itemHeight / 2 && currentItem > 0) {
            offset += itemHeight;
            setCurrentItem(currentItem - 1);
        }
        offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        requestLayout();
    }

    private void settleOnCurrent() {
        settle = ValueAnimator.ofInt(offset, 0);
        settle.setDuration(150);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(WheelView.this);
                    }
                }
            }
        });
        settle.start();
    }
}
