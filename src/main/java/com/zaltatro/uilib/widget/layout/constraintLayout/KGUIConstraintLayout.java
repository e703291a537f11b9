/*
 * Public ConstraintLayout whose setters forward corner, border and aspect-ratio values to the
 * decorators held by its base class. Each setter first looks up the decorator by class through
 * getPlugin.
 */
package com.zaltatro.uilib.widget.layout.constraintLayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zaltatro.uilib.widget.decor.CornerRadiusBehavior;
import com.zaltatro.uilib.widget.decor.RatioBehavior;

public class KGUIConstraintLayout extends KGUIBaseConstraintLayout{

    public KGUIConstraintLayout(Context context) {
        this(context, null);
    }

    public KGUIConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUIConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置布局的圆角大小
     */
    public void setCorner(float radius){
        getPlugin(CornerRadiusBehavior.class).setCornerRadius(radius);
    }

    /**
     * 设置布局的边框颜色
     */
    public void setBorderColor(int color){
        getPlugin(CornerRadiusBehavior.class).setBorderColor(color);
    }

    /**
     * 设置布局的边框粗细
     */
    public void setBorderWidth(int size){
        getPlugin(CornerRadiusBehavior.class).setBorderWidth(size);
    }

    /**
     * 设置布局的宽高比
     */
    public void setWHRatio(float ratio) {
        // Passes false, so this always uses the false setting of the horizontal flag.
        applyWHRatio(false, ratio);
    }

    public void applyWHRatio(boolean isMeasureHeight, float ratio) {
        RatioBehavior plugin = getPlugin(RatioBehavior.class);
        // isMeasureHeight is passed unchanged to setHorizontal, and it must be set before the
        // ratio.
        plugin.setHorizontal(isMeasureHeight);
        plugin.setRatio(ratio);
    }

}
