/*
 * Adapter changes set dataChanged and request a layout. The next measure then discards every child
 * and builds one view per adapter item, with no view reuse, and onLayout places them left to right
 * and records contentWidth. That width sets maxScroll, and clamp keeps every drag, fling step and
 * selection between 0 and maxScroll. Touches go first to a GestureDetector that drags, flings
 * through an OverScroller advanced in computeScroll, and turns taps into item positions by
 * hit-testing children. The scroll state only moves from idle to touch-scroll or fling and back,
 * and its listener hears each change once.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list laid out in one row that scrolls sideways: every item of its ListAdapter is a child, in
 * order, spaced by the divider width. Taps and long presses reach the AdapterView listeners; the
 * scroll state and the lifting of a finger are reported to their own listeners.
 */
public class FxHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * Padded width of the laid-out row; it is 0 until the first layout, so until then maxScroll is
     * 0 and every scroll clamps to 0.
     */
    private int contentWidth;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private ActionListener actionListener;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    /**
     * Starts true so the first measure builds the children even before any adapter change is seen.
     */
    private boolean dataChanged = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public FxHorizontalListView(Context context) {
        this(context, null);
    }

    public FxHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling; returning true marks the down as handled, so this view
                // keeps getting the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // dx is the distance since the last event and is positive when the finger moves
                // left, e.g. a 30px move left raises scrollX by 30, up to maxScroll.
                scrollTo(clamp(getScrollX() + (int) dx), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because a finger moving left has a negative vx but must
                // raise scrollX; the 0 to maxScroll bounds allow no overscroll.
                scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e.getX());
                if (position >= 0) {
                    // Child index and adapter position are the same because every item is a child,
                    // in adapter order.
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e.getX());
                if (position >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(FxHorizontalListView.this,
                            getChildAt(position), position, adapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            // Puts the child's left edge at the view's left edge, clamped, e.g. a last child at
            // left 400 with maxScroll 200 scrolls only to 200; a position with no child does
            // nothing.
            scrollTo(clamp(child.getLeft()), 0);
        }
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    /** How far the row is scrolled, in pixels. */
    public int getCurrentX() {
        return getScrollX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            // All children are rebuilt, each from getView with a null convertView, so the cost
            // grows with the item count.
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View child = adapter.getView(i, null, this);
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    }
                    addViewInLayout(child, -1, params, true);
                }
            }
            dataChanged = false;
        }
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Children may be at most the padded height, or unbounded when the parent gives no height
        // limit.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A MATCH_PARENT or WRAP_CONTENT width is measured unbounded, so children always take
            // their natural width and never fill the row.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            // No divider after the last child, e.g. left padding 10, children 100 and 80 wide,
            // divider 8: the children span 10-110 and 118-198, and contentWidth is 198 plus the
            // right padding.
            x += child.getMeasuredWidth() + (i < getChildCount() - 1 ? dividerWidth : 0);
        }
        contentWidth = x + getPaddingRight();
        // Re-clamps so a row that became shorter does not stay scrolled past its new end.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        // e.g. contentWidth 500 in a 300-wide view gives 200; a row narrower than the view gives
        // 0.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    private int positionAt(float x) {
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Ranges are half-open; a tap in a divider gap or in the padding matches no child and
            // returns -1.
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector ran first, so a fling started by this up event has already made the
        // scroller unfinished, and the state stays FLING for computeScroll to end.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (actionListener != null) {
                actionListener.onActionUp();
            }
            if (scroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            // The fling has finished, so the state goes idle; a touch scroll that ended without a
            // fling was set idle in onTouchEvent instead.
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // Repeated states, such as each onScroll during a drag, are not reported again.
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    /** Told when a finger leaves the list. */
    public interface ActionListener {
        void onActionUp();
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollState scrollState);

        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }
    }
}
