/*
 * Draws one drawable over the view at its intrinsic size, placed so that a chosen point of the
 * drawable lands on a chosen point of the view. applyAttributes stores the drawable and four
 * fractional pivots, and onDrawOverlay turns them into bounds on every draw.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * Module description: 指定位置的复合绘制
 */
public class CompoundDrawableBehavior<T extends View> extends BaseDecorator<T>{

    private Drawable drawable;
    private float pivotX;
    private float pivotY;
    private float selfPivotX;
    private float selfPivotY;
    private T view;

    @Override
    public void applyAttributes(T view,TypedArray array) {
        this.view = view;
        if(array == null){
            return;
        }
        drawable = array.getDrawable(R.styleable.KGUIView_kgui_compound_drawable);
        // The view pivots are fractions of the view's size, and the self pivots are fractions of
        // the drawable's size. The default of 0.5 means the center.
        pivotX = array.getFloat(R.styleable.KGUIView_kgui_compound_drawable_pivotX,0.5f);
        pivotY = array.getFloat(R.styleable.KGUIView_kgui_compound_drawable_pivotY,0.5f);
        selfPivotX = array.getFloat(R.styleable.KGUIView_kgui_compound_drawable_pivotX_self,0.5f);
        selfPivotY = array.getFloat(R.styleable.KGUIView_kgui_compound_drawable_pivotY_self,0.5f);
    }

    @Override
    public void onDrawOverlay(Canvas canvas) {
        // Example: a 200x100 view and a 40x20 drawable with every pivot at 0.5 give bounds from
        // 80,40 to 120,60, centered on the view.
        int ptX = (int)(view.getWidth() *pivotX);
        int ptY = (int)(view.getHeight() *pivotY);
        int selfX = (int)(drawable.getIntrinsicWidth()*selfPivotX);
        int selfY = (int)(drawable.getIntrinsicHeight()*selfPivotY);
        drawable.setBounds(ptX-selfX,ptY-selfY,drawable.getIntrinsicWidth()+ptX-selfX,drawable.getIntrinsicHeight()+ptY-selfY);
        drawable.draw(canvas);
    }
}
