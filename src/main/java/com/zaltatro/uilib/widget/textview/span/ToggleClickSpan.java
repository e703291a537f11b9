/*
 * Keeps a pressed flag that updateDrawState reads to choose between two colour pairs; subclasses
 * supply onSpanClick, and onClick forwards to it.
 */
package com.zaltatro.uilib.widget.textview.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text drawn in its normal colours, or its pressed colours while the finger
 * is on it.
 */
public abstract class ToggleClickSpan extends ClickableSpan {
    private final int normalTextColor;
    private final int pressedTextColor;
    private final int normalBackgroundColor;
    private final int pressedBackgroundColor;
    private boolean pressed;

    public ToggleClickSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    /**
     * Only stores the flag; the owner must invalidate the view for the new colours to be drawn, as
     * KGUISpanTextView does.
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        // bgColor paints behind the span's text. The underline is always turned off, unlike on a
        // plain ClickableSpan.
        ds.bgColor = pressed ? pressedBackgroundColor : normalBackgroundColor;
        ds.setUnderlineText(false);
    }
}
