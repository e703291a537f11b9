/*
 * Re-exports the FxInputEditText attribute array from the coolchild R class under this holder's
 * name.
 */
package com.zaltatro.shortvideoapp.resource;

import com.zaltatro.coolchild.R;

/**
 * The styleable arrays of the app's custom views, under the names the views read them by.
 */
public class CornerMaskStyleable {
    public static final int[] FxInputEditText = R.styleable.FxInputEditText;
}
