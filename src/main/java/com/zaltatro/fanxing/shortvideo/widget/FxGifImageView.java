/*
 * A SimpleDraweeView subclass that adds no behaviour and offers only the two inflation
 * constructors, which pass straight to the drawee view.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FxGifImageView extends SimpleDraweeView {
    public FxGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
