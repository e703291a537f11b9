/*
 * A RecyclerView that drives a ViewDragHelper's settle animation from its own computeScroll, so a
 * tile released by DragTouchListener slides back frame by frame.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragRecyclerView extends RecyclerView {

    public DragRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRecyclerView(Context context) {
        super(context);
    }

    private ViewDragHelper dragHelper;

    /**
     * DragTouchListener.attachTo sets this. With no helper, computeScroll behaves like a plain
     * RecyclerView's.
     */
    public void setDragHelper(ViewDragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper != null) {
            // continueSettling returns true while the slide is still moving, so another frame is
            // requested until it ends.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

}
