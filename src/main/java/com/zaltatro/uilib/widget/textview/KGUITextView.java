/*
 * Adds nothing of its own: each constructor passes straight to KGUIBaseTextView, so all behaviour
 * and attribute handling come from that class.
 */
package com.zaltatro.uilib.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's plain text view: KGUIBaseTextView with its attribute-driven effects.
 */
public class KGUITextView extends KGUIBaseTextView {

    public KGUITextView(Context context) {
        super(context);
    }

    public KGUITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * KGUISpanTextView chains through this three-argument constructor.
     */
    public KGUITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
