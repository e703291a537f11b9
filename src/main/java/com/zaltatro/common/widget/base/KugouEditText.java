/*
 * A plain EditText subclass whose three constructors pass their arguments straight to the
 * superclass and add no behaviour, so it works from code and XML layouts.
 */
package com.zaltatro.common.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 自定义edittext
 */
public class KugouEditText extends EditText {
    public KugouEditText(Context context) {
        super(context);
    }

    public KugouEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KugouEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
