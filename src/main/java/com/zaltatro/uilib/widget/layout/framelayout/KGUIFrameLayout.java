/*
 * A concrete frame layout with runtime setters for the corner radius, the border color and width,
 * and the width-to-height ratio. Each setter looks up the matching behavior with findHelper and
 * passes the value to it.
 */
package com.zaltatro.uilib.widget.layout.framelayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.uilib.widget.decor.CornerRadiusBehavior;
import com.zaltatro.uilib.widget.decor.RatioBehavior;

public class KGUIFrameLayout extends KGUIBaseFrameLayout {

    public KGUIFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public KGUIFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setCorner(float radius) {
        findHelper(CornerRadiusBehavior.class).setCornerRadius(radius);
    }

    public void setBorderColor(int color) {
        findHelper(CornerRadiusBehavior.class).setBorderColor(color);
    }

    public void setBorderWidth(int width) {
        findHelper(CornerRadiusBehavior.class).setBorderWidth(width);
    }

    /**
     * Shorthand for setRatio with isSetWidth false.
     */
    public void setWHRatio(float ratio) {
        setRatio(false, ratio);
    }

    public void setRatio(boolean isSetWidth, float wh) {
        // The flag is passed to setHorizontal before the ratio is set, so the ratio arrives with
        // the flag already in place.
        RatioBehavior ratioBehavior = findHelper(RatioBehavior.class);
        ratioBehavior.setHorizontal(isSetWidth);
        ratioBehavior.setRatio(wh);
    }
}
