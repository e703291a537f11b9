/*
 * A concrete linear layout with runtime setters for the corner radius, the border, the
 * width-to-height ratio and the existing corner radius. Each setter fetches the matching behavior
 * through findHelper and forwards the value to it.
 */
package com.zaltatro.uilib.widget.layout.linearlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.uilib.widget.decor.CornerRadiusBehavior;
import com.zaltatro.uilib.widget.decor.RatioBehavior;

public class KGUILinearLayout extends KGUIBaseLinearLayout {


    public KGUILinearLayout(Context context) {
        // The single-argument form passes null attributes down the constructor chain.
        this(context, null);
    }

    public KGUILinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    public void setWHRatio(float ratio) {
        // The same as setRatio(false, ratio).
        setRatio(false, ratio);
    }

    public void setRatio(boolean isSetWidth, float wh) {
        // The horizontal flag is set before the ratio, so the ratio arrives with the flag already
        // in place.
        RatioBehavior ratioBehavior = findHelper(RatioBehavior.class);
        ratioBehavior.setHorizontal(isSetWidth);
        ratioBehavior.setRatio(wh);
    }

    public void setCurrentCornerRadius(int radius) {
        // Unlike setCorner, which takes a float, this passes an int to setExistingCornerRadius.
        findHelper(CornerRadiusBehavior.class).setExistingCornerRadius(radius);
    }

}
