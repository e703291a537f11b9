/*
 * A RelativeLayout that reports its own horizontal scroll offset through ItemScrollable, so
 * callers can read how far the row has been scrolled sideways without knowing its concrete type.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AudioListSwipeItem extends RelativeLayout implements ItemScrollable {
    public AudioListSwipeItem(Context context) {
        super(context);
    }

    public AudioListSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioListSwipeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemScrollX() {
        return this.getScrollX();
    }
}
