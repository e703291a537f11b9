/*
 * Reports itself as animating through isAnimating while enabled, which starts true; setEnabled
 * only flips the flag and requests no redraw.
 */
package com.zaltatro.uilib.widget.textview.effect;

import android.content.res.TypedArray;
import android.view.View;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * view 标记效果
 */
public class FlagEffect<T extends View> extends BaseDecorator<T> {
    private boolean enabled = true;

    @Override
    public void applyAttributes(T view, TypedArray attr) {
        super.applyAttributes(view, attr);
    }

    @Override
    public boolean isAnimating() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
