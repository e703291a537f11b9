/*
 * A single-line TextView that scrolls its text as a repeating marquee regardless of real focus.
 * isFocused always returns true, and focus-loss callbacks are not passed to the superclass, so the
 * marquee keeps running. When marqueeWithoutLengthLimit is set, text narrower than the view is
 * padded with spaces until it is wider, so even short text scrolls.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean marqueeEnabled = true;
    private boolean marqueeWithoutLengthLimit = false;

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initMarquee() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (marqueeWithoutLengthLimit) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Padding runs only while the text is narrower than the spec width. After setText the
            // text is wider, so the next measure skips it. Example: text 80 px wide in a 200 px
            // spec gets spaces until it passes 200.
            if (width > 0 && getText() != null && getPaint().measureText(getText().toString()) < width) {
                setText(padTextToWidth(getText().toString(), width));
            }
        }
    }

    public String padTextToWidth(String content, int maxWidth) {
        float textWidth = getPaint().measureText(content);
        // The <= test makes the result strictly wider than maxWidth.
        while (textWidth <= maxWidth) {
            content += " ";
            textWidth = getPaint().measureText(content);
        }
        return content;
    }

    public void setMarqueeWithoutLengthLimit(boolean continuesMarquee) {
        this.marqueeWithoutLengthLimit = continuesMarquee;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {

        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    /**
     * Disabling clears ellipsize entirely, so overflowing text is neither ellipsized nor scrolled.
     */
    public void setEnableMarquee(boolean isEnabled) {
        this.marqueeEnabled = isEnabled;
        if (isEnabled) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            setEllipsize(null);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
