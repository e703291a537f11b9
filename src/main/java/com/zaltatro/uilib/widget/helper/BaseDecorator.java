/*
 * No-op ViewDecorator to extend when only a few callbacks matter: every hook does nothing, and
 * every method that returns a value returns null or false. DecoratorChain treats those results as
 * no contribution, so the previous measure or drawable result is kept. Its only state is the view,
 * stored by applyAttributes or setView for subclasses to use.
 */
package com.zaltatro.uilib.widget.helper;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BaseDecorator<T extends View> implements ViewDecorator<T> {
    protected T view;

    @Override
    public void applyAttributes(T view, TypedArray attr) {
        this.view = view;
    }

    public void setView(T view) {
        this.view = view;
    }

    @Override
    public Drawable resolveDrawable(int index) {
        return null;
    }

    @Override
    public Drawable applyDrawable(Drawable oriDrawble) {
        return null;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onDrawBackground(Canvas canvas) {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Null means no opinion on the size.
     */
    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        return null;
    }

    @Override
    public Drawable resolveFirstDrawable(int index) {
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onDrawOverlay(Canvas canvas) {
    }
}
