/*
 * Re-exports three attribute arrays from the app's own R class so widget code can reach them
 * through one final holder.
 */
package com.zaltatro.shortvideoapp.resources;

import com.zaltatro.shortvideoapp.R;

/**
 * Attribute groups read by the fanxing/common widgets.
 */
public final class CornerMaskStyleable {

    public static final int[] FXRedPointView = R.styleable.FXRedPointView;
    public static final int[] ProgressButton = R.styleable.ProgressButton;
    public static final int[] RippleLayout = R.styleable.RippleLayout;

    /**
     * Private so the holder is never instantiated.
     */
    private CornerMaskStyleable() {
    }
}
