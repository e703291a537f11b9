/*
 * A SimpleDraweeView subclass that passes all three constructors through, so it works from code or
 * from layouts, with or without a default style.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's Fresco image view.
 */
public class SVFrescoImageView extends SimpleDraweeView {

    public SVFrescoImageView(Context context) {
        super(context);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
