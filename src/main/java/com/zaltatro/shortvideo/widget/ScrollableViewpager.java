package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that drops the whole touch stream while scrolling is switched off, ignores
 * multi-touch events, and swallows exceptions thrown during dispatch, returning false for that
 * event.
 */
public class ScrollableViewpager extends ViewPager{

    /**
     * Volatile, so a value set on another thread is seen by the UI thread's next dispatch.
     */
    private volatile boolean scrollable = true;

    public ScrollableViewpager(Context context) {
        super(context);
    }

    public ScrollableViewpager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!scrollable){
            // Returning false on the down event makes the parent stop sending this gesture to the
            // pager.
            return false;
        }
        try{
            //多点触控事件不处理
            if(ev.getPointerCount() > 1){
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
        	// Errors from the pager's own handling are printed, and the event counts as not
        	// handled.
        	e.printStackTrace();
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
