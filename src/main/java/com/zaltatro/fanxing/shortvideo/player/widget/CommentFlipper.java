/*
 * Scrolls a vertical list of comment previews one step at a time and holds each position for a
 * delay. The flipper wraps a CustomRecycleView driven by FlipLayoutManager, whose smooth scroller
 * sets the scroll speed and whose onMeasure sizes the list. A static Handler shared by all
 * instances runs FlipRunnable, which calls flipToNext. When the smooth scroll comes to rest,
 * FlipScrollListener calls scheduleFlip, which posts the next flip after flipDelay. Flips
 * therefore chain through the scroll listener rather than a fixed timer, starting from a call to
 * scheduleFlip or a settled scroll. Flipping happens only while the adapter's comment count
 * exceeds showItemCount, and the adapter must be a CommentPreviewAdapter.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideoapp.R;

public class CommentFlipper extends LinearLayout {
    /**
     * This Handler is static and shared by every CommentFlipper. The first instance creates it, so
     * its looper is that instance's thread. Each instance posts and removes only its own
     * flipRunnable.
     */
    private static Handler flipHandler;
    private final String tagName = "MarqueeTag";
    private CustomRecycleView recycleView;
    private FlipLayoutManager layoutManager;
    private Context context;
    private FlipRunnable flipRunnable;
    private FlipScrollListener scrollListener;

    //标识界面是否处于暂停状态
    private volatile boolean paused = false, resetPending = false;

    //不管数据源如何都无限循环滚动;如果指定为false，那么不会滚动到最后一条之后的内容
    private boolean infiniteMode = false;
    /**
     * Milliseconds between a scroll coming to rest and the next flip; XML can override it.
     */
    private int flipDelay = 3_000;
    private int restartDelay = 3_000;
    private int marqueeHeight = 100;
    /**
     * Sets how many positions past the last visible item each flip targets. With a step of 1 and
     * item 4 last visible, the next flip aims at 5.
     */
    private int scrollStep = 1;
    /**
     * Sets how many items are on screen at once; flipping needs more comments than this.
     */
    private int showItemCount = 1;
    private FlipStateListener flipStateListener;
    private final boolean clipEnabled = false;

    public CommentFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
            // Index i is the i-th entry of R.styleable.MarqueeViewStyle, so which value lands in
            // step, visible count, flip delay and restart delay depends on that array's order.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle);
            scrollStep = array.getInteger(0, 1);
            showItemCount = array.getInteger(1, 1);
            flipDelay = array.getInteger(2, 3_000);
            restartDelay = array.getInteger(3, 3_000);
            array.recycle();
        }
        recycleView = new CustomRecycleView(context);
        recycleView.setAcceptTouchEvent(false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        recycleView.setLayoutParams(params);
        layoutManager = new FlipLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        scrollListener = new FlipScrollListener();
        recycleView.b();
        recycleView.a(scrollListener);
        flipRunnable = new FlipRunnable();
        synchronized (this) {
            // Only the first flipper creates the Handler; later instances reuse it.
            if (flipHandler == null) {
                flipHandler = new Handler();
            }
        }
        addView(recycleView);

    }

    public int getmMarqueeHeight() {
        return marqueeHeight;
    }

    public void setmMarqueeHeight(int mMarqueeHeight) {
        this.marqueeHeight = mMarqueeHeight;
    }

    public int getShowItemCount() {
        return showItemCount;
    }

    /**
     * Posts the next flip after flipDelay and drops any pending one, so at most one flip of this
     * instance is queued. It does nothing while paused. It cancels the pending flip when there are
     * no more comments than visible slots, e.g. 1 comment with showItemCount 1.
     */
    public void scheduleFlip() {
        if (paused) {
            return;
        }
        if (getFlipItemCount() <= showItemCount) {
            flipHandler.removeCallbacks(flipRunnable);
            return;
        }
        if (flipHandler != null && flipRunnable != null) {
            //刷新延时执行的message
            flipHandler.removeCallbacks(flipRunnable);
            flipHandler.postDelayed(flipRunnable, flipDelay);
        }

    }

    /**
     * Counts comments reported by the adapter, not adapter items, and returns 0 when there is no
     * adapter. The cast requires a CommentPreviewAdapter.
     */
    private int getFlipItemCount() {
        com.zaltatro.shortvideoapp.module.player.adapter.CommentPreviewAdapter adapter = recycleView != null ? (com.zaltatro.shortvideoapp.module.player.adapter.CommentPreviewAdapter) recycleView.getAdapter() : null;
        return adapter != null ? adapter.getCommentCount() : 0;
    }

    /**
     * 是否为无限轮播
     */
    public void setIsInfinitMode(boolean isInfinitMode) {
        this.infiniteMode = isInfinitMode;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recycleView.setAdapter(adapter);
    }

    /**
     * Moves the list forward by scrollStep. When resetPending is set, it jumps to position 0
     * without animation and schedules the next flip itself, because an instant jump from rest
     * reports no idle state change to FlipScrollListener.
     */
    private void flipToNext(RecyclerView recyclerView) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.findLastVisibleItemPosition();
            int count = getFlipItemCount();
            if (count <= showItemCount) {
                return;
            }
            if (resetPending) {
                recyclerView.scrollToPosition(0);
                scheduleFlip();
                resetPending = false;
                return;
            }
            // Example: last visible 4 and step 1 give 5. Infinite mode does not clamp the target.
            // Otherwise it is capped at count - 1, so with count 5 and next 5 the list scrolls to
            // 4, the last comment.
            int next = layoutManager.findLastVisibleItemPosition() + scrollStep;
            if (infiniteMode) {
                recyclerView.smoothScrollToPosition(next);
            } else {
                if (next < count) {
                    recyclerView.smoothScrollToPosition(next);
                } else {
                    recyclerView.smoothScrollToPosition(count - 1);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != flipHandler) {
            // On detach this cancels only this instance's pending flip; the shared Handler stays.
            flipHandler.removeCallbacks(flipRunnable);
            recycleView.g_(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public FlipStateListener getFlipStateListener() {
        return flipStateListener;
    }

    public void setFlipStateListener(FlipStateListener flipStateListener) {
        this.flipStateListener = flipStateListener;
    }

    /**
     * Called when a settled scroll shows the last comment of a cycle, and only for lists of 20 or
     * more comments.
     */
    public interface FlipStateListener {
        void onFlipCycleEnd();
    }

    /**
     * 线性布局滚动速度控制
     */
    public class FlipLayoutManager extends LinearLayoutManager {
        private Context context;
        /**
         * Scroll time per inch. calculateSpeedPerPixel divides it by density, so at density 2 each
         * pixel takes 1.25 ms.
         */
        private float millisecondsPerInch = 2.5f;
        private boolean scrollEnabled = true;
        /**
         * Scratch buffer filled by measureItem with width, then height, both including margins.
         */
        private int[] measuredSize = new int[2];
        private LinearSmoothScroller smoothScroller;

        public FlipLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // The scroller is built on the first smooth scroll and reused afterwards; each later
            // call only retargets it.
            if (smoothScroller == null) {
                smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return FlipLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return millisecondsPerInch / displayMetrics.density;
                    }
                };
            }
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);

        }

        @Override
        public boolean canScrollVertically() {
            // Returning false also stops smooth flips, because LinearSmoothScroller computes no
            // vertical distance when the manager cannot scroll vertically.
            return this.scrollEnabled && super.canScrollVertically();
        }

        /**
         * Sizes the list. With at least showItemCount comments it takes a fixed 196 by 102 dp.
         * With fewer, it stacks measured item heights, uses the first item's width and caps the
         * height at 102 dp. Example: with showItemCount 3 at density 2, two items of 60 and 70 px
         * give a height of 130, below the 204 px cap. With zero comments, both sizes are 0.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            long start = System.currentTimeMillis();
            int widthMore = View.MeasureSpec.getMode(heightSpec);
            int heightMore = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            int widthStandard = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 196, context.getResources().getDisplayMetrics());
            int heightStandard = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102, context.getResources().getDisplayMetrics());
            if (getFlipItemCount() >= showItemCount) {
                width = widthStandard;
                height = heightStandard;
            } else {
                for (int i = 0; i < getFlipItemCount(); i++) {
                    try {
                        // Each item gets an unspecified height spec so it reports its natural
                        // height. An IndexOutOfBoundsException from the recycler is logged and the
                        // loop goes on.
                        measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    height += measuredSize[1];
                    if (i == 0) {
                        width = measuredSize[0];
                    }
                }
                if (height > heightStandard) {
                    height = heightStandard;
                }
            }
            setMeasuredDimension(width, height);

            long end = System.currentTimeMillis();
        }

        /**
         * Gets the view for a position from the recycler and measures it against the given specs
         * after subtracting vertical padding. It writes the width and height plus margins into
         * result, then returns the view to the recycler for reuse.
         */
        private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] result) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(widthSpec, childHeightSpec);
                result[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                result[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        }
    }

    private class FlipRunnable implements Runnable {
        @Override
        public void run() {
            // Each run makes one flip attempt on the shared Handler; the next one is posted from
            // the scroll listener or scheduleFlip.
            flipToNext(recycleView);
        }
    }

    private class FlipScrollListener extends RecyclerView.OnScrollListener {

        FlipScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Acts only when a scroll comes to rest. For 20 or more comments, it reports the end
            // of a cycle when the last visible position modulo count equals count - 1; with 25
            // comments, resting on 24 or 49 fires. It then schedules the next flip when there are
            // more comments than visible slots, which keeps the chain going.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int count = getFlipItemCount();
                if (count < 20) {
                    //数量太少
                } else if (layoutManager.findLastVisibleItemPosition() % count == count - 1 && flipStateListener != null) {
                    flipStateListener.onFlipCycleEnd();
                }
                if (count > showItemCount) {
                    scheduleFlip();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Paints a 200 px strip over the top of the list after the items are drawn, using the paint's
     * shader and transfer mode, then clears the transfer mode on the paint. paint, xfermode and
     * gradient must be assigned before the decoration is attached.
     */
    static class TopGradientDecoration extends RecyclerView.ItemDecoration {
        Paint paint;
        Xfermode xfermode;
        LinearGradient gradient;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            paint.setXfermode(xfermode);
            paint.setShader(gradient);
            canvas.drawRect(0, 0, parent.getRight(), 200, paint);
            paint.setXfermode(null);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

}
