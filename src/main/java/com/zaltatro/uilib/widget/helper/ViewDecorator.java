/*
 * Hooks that a view forwards from its measure, layout, draw and attach lifecycle so that
 * decorators can change them; DecoratorChain combines several of them into one.
 */
package com.zaltatro.uilib.widget.helper;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ViewDecorator<T extends View> {
    void applyAttributes(T view, TypedArray typedArray);
    void onSizeChanged(int w, int h, int oldw, int oldh);
    void onDrawBackground(Canvas canvas);
    void onDrawOverlay(Canvas canvas);
    void onAttach();
    void onDetach();
    void onDraw(Canvas canvas);
    void onLayout(boolean changed, int left, int top, int right, int bottom);
    /**
     * Returns width and height specs, or null to leave them unchanged.
     */
    int[] measure(int widthMeasureSpec, int heightMeasureSpec);
    boolean isAnimating();

    Drawable resolveDrawable(int index);
    Drawable resolveFirstDrawable(int index);
    Drawable applyDrawable(Drawable oriDrawble);
}
