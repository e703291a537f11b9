/*
 * Reports scroll boundaries to an OnScrollBoundaryListener each time the scroll offset changes,
 * judged from the first child's position. The bottom test runs first, so when the child's bottom
 * exactly equals the view height at offset zero, only onReachBottom fires. The listener may stay
 * null, in which case only the flags change.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ExScrollView extends ScrollView {
    private OnScrollBoundaryListener scrollListener;
    private boolean atTop;
    private boolean atBottom;

    public ExScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollBoundaryListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    /**
     * 监听滚动到顶部，或滚动到底部
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        //滚动到底部
        if ((view.getBottom() - (getHeight() + getScrollY())) == 0) {
            atBottom = true;
            atTop = false;
            if (scrollListener != null) {
                scrollListener.onReachBottom();
            }
        }
        //滚动到顶部
        else if (getScrollY() == 0) {
            atTop = true;
            atBottom = false;
            if (scrollListener != null) {
                scrollListener.onReachTop();
            }
        } else {
            atTop = false;
            atBottom = false;
        }
    }

    public interface OnScrollBoundaryListener {
        void onReachBottom();

        void onReachTop();
    }
}
