/*
 * A ScrollView that logs each scroll change and passes it to one listener, which the task page
 * uses to slide a floating view.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {
    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnScrollChangedListener listener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("z", l + " " + t + " " + oldl + " " + oldt + " ");
        // The listener is called without a null check, so it has to be set before the first
        // scroll.
        listener.onScrolled(l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int x, int y, int oldX, int oldY);
    }
}
