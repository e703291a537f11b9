/*
 * An EditText that hands key events arriving before the input method to an optional listener,
 * whose boolean result is returned in place of the default handling.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class InterceptKeyPreImeEditText extends EditText {

    public InterceptKeyPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptKeyPreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With a listener set, super.onKeyPreIme is skipped entirely, so the listener alone
        // decides whether the event is consumed.
        if (keyPreImeListener != null) {
            return keyPreImeListener.handleKeyPreIme(keyCode, event);
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    private KeyPreImeListener keyPreImeListener;

    /**
     * Passing null restores the default handling.
     */
    public void setOnKeyPreImeListener(KeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }

    public interface KeyPreImeListener {
        boolean handleKeyPreIme(int keyCode, KeyEvent event);
    }

}
