/*
 * An image view whose only change is to set its alpha from the enabled state, so every enable or
 * disable call also updates how the button looks.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The record button of the recorder: an image that is dimmed while recording is not allowed.
 */
public class RecordImageView extends AppCompatImageView {

    public RecordImageView(Context context) {
        super(context);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Half alpha when disabled and full when enabled; an alpha set elsewhere is overwritten by
        // the next setEnabled call.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
