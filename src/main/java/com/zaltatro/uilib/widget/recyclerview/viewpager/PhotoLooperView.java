/*
 * Lays out an adapter's items as a card stack through its own layout manager and attaches a touch
 * helper that drags the top card off. A card is sent to the back by telling the adapter that item
 * 0 moved, either after a drag or from scrollToNext. A ViewDragHelper set from outside drives the
 * settle animation from computeScroll.
 */
package com.zaltatro.uilib.widget.recyclerview.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A stack of cards: position 0 lies on top, the next showCount cards below it, each smaller and
 * lower by one step. The top card is dragged away past the threshold to send it to the back.
 */
public class PhotoLooperView extends RecyclerView {
    private final PhotoLayoutManager layoutManager = new PhotoLayoutManager();
    private final PhotoLooperTouchHelper touchHelper = new PhotoLooperTouchHelper();
    private ViewDragHelper dragHelper;
    private int showCount;
    private float threshold;

    public PhotoLooperView(Context context) {
        this(context, null);
    }

    public PhotoLooperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoLooperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts from the layout manager's own visible count, so the two agree until setShowCount
        // changes both.
        showCount = layoutManager.visibleCount;
        // 120 dp in pixels, for example 240 px at density 2.
        threshold = 120 * getResources().getDisplayMetrics().density;
        setLayoutManager(layoutManager);
        touchHelper.attach(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            touchHelper.observeAdapter(adapter);
        }
    }

    /**
     * Sends the top card to the back after delayMillis, as a drag past the threshold does.
     */
    public void scrollToNext(long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Adapter adapter = getAdapter();
                if (adapter != null && adapter.getItemCount() > 1) {
                    // Moves the top item to just below the visible cards: with 10 items and
                    // showCount 3 it goes to position 3; with 3 items it goes to 2, the last.
                    adapter.notifyItemMoved(0, Math.min(showCount, adapter.getItemCount() - 1));
                }
            }
        }, delayMillis);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the drag helper is still settling, ask for another frame so the animation
        // continues.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setDragHelper(ViewDragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        layoutManager.visibleCount = showCount;
        requestLayout();
    }

    public float getScaleGap() {
        return layoutManager.scaleStep;
    }

    public int getTransYGAP() {
        return layoutManager.translationStep;
    }

    public float getThreshold() {
        return threshold;
    }
}
