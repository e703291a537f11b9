/*
 * Tracks which ToggleClickSpan the finger is on and drives its pressed state through the touch
 * stream: DOWN on a span presses it and claims the gesture, MOVE off it or CANCEL releases it, and
 * UP on the same span clicks it. Span lookup maps the touch point into the text layout. Nothing of
 * this happens until initSpanClick is called.
 */
package com.zaltatro.uilib.widget.textview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.uilib.widget.textview.span.ToggleClickSpan;

/**
 * Text view whose ToggleClickSpans answer taps: the span under the finger shows its pressed
 * colours and gets the click when the finger lifts on it.
 */
public class KGUISpanTextView extends KGUITextView {
    protected int normalTextColor;
    protected int pressedTextColor;
    protected int normalBackgroundColor = Color.TRANSPARENT;
    protected int pressedBackgroundColor = 0x33000000;
    private ToggleClickSpan pressedSpan;
    private boolean spanClickEnabled;

    public KGUISpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUISpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults to the link colour when one is set, else the current text colour; the pressed
        // colour starts equal to the normal one.
        normalTextColor = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
        pressedTextColor = normalTextColor;
    }

    /**
     * Turns on tap handling for the spans of the text.
     */
    public void initSpanClick() {
        spanClickEnabled = true;
        // Clears the platform highlight so only the span's own pressed colours show.
        setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!spanClickEnabled || !(getText() instanceof Spannable)) {
            return super.onTouchEvent(event);
        }
        ToggleClickSpan span = findSpan(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressedSpan(span);
                if (span != null) {
                    // Returning true here claims the gesture, so the following MOVE and UP events
                    // reach this view.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedSpan != null && span != pressedSpan) {
                    setPressedSpan(null);
                }
                break;
            case MotionEvent.ACTION_UP:
                ToggleClickSpan clicked = pressedSpan;
                setPressedSpan(null);
                // Clicks only when the finger lifts on the same span it went down on; lifting
                // anywhere else just releases the span.
                if (clicked != null && clicked == span) {
                    clicked.onClick(this);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressedSpan(null);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setPressedSpan(ToggleClickSpan span) {
        if (pressedSpan != null) {
            pressedSpan.setPressed(false);
        }
        pressedSpan = span;
        if (span != null) {
            span.setPressed(true);
        }
        // Redraws so that updateDrawState picks up the new pressed flags.
        invalidate();
    }

    private ToggleClickSpan findSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        // Converts the touch point to layout coordinates: subtract the total padding, which
        // includes compound drawables, then add the scroll.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length range returns the spans that touch the offset; if several overlap, the
        // first one is taken.
        ToggleClickSpan[] spans = ((Spannable) getText()).getSpans(offset, offset, ToggleClickSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
