/*
 * Narrows a TextView child so that it and a trailing view fit within the layout's width, applied
 * after the normal LinearLayout measure while the trailing view is visible. Both children are
 * found by id in onFinishInflate, so the layout must be inflated from XML that contains them
 * before it is measured.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

public class RestrictChildLinearLayout extends LinearLayout {
    private TextView textView;
    private View trailingView;

    public RestrictChildLinearLayout(Context context) {
        super(context);
    }

    public RestrictChildLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestrictChildLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.ao0);
        trailingView = findViewById(R.id.ao1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (trailingView.getVisibility() == View.VISIBLE) {
            int trailingWidth = trailingView.getMeasuredWidth();
            int textWidth = textView.getMeasuredWidth();
            int width = getMeasuredWidth();
            // For example, with width 300, trailing 80 and text 260, the text is remeasured to
            // exactly 220.
            if (textWidth + trailingWidth > width) {
                int textMaxWidth = width - trailingWidth;
                // If the trailing view takes the whole width or more, the text keeps its first
                // measurement.
                if (textMaxWidth > 0) {
                    // A height spec of 0 is UNSPECIFIED, and the layout's own measured size is not
                    // recomputed afterwards.
                    textView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.EXACTLY), 0);
                }
            }
        }
    }
}
