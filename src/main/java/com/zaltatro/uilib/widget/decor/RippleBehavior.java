/*
 * On API 21+, replaces the view's background with a ripple in the configured color, using the old
 * background as both content and mask. applyAttributes reads the color, and onDetach does the
 * swap. A view without a background first gets a white one, so neither layer is null.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * Module description:水波行为
 */
public class RippleBehavior<T extends View> extends BaseDecorator<T> {

    private ColorStateList rippleColor;

    @Override
    public void applyAttributes(T view,TypedArray array) {
        super.applyAttributes(view,array);
        rippleColor = array.getColorStateList(R.styleable.KGUIView_kgui_ripple_color);
    }

    @Override
    public void onDetach() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleColor != null) {
            if (view.getBackground() == null) {
                view.setBackgroundColor(Color.WHITE);
            }
            view.setBackground(new RippleDrawable(rippleColor, this.view.getBackground(), this.view.getBackground()));
        }
    }
}
