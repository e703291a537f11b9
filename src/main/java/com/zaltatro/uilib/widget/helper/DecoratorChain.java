/*
 * Combines any number of ViewDecorators into one, forwarding each lifecycle, layout and draw
 * callback to every decorator in insertion order. Callbacks that return values are chained rather
 * than just broadcast. measure feeds each non-null result into the next decorator; the drawable
 * methods let the first decorator that produces a drawable supply the base, which later ones
 * transform; isAnimating combines all answers with OR. Because the chain itself implements
 * ViewDecorator, one chain can sit inside another.
 */
package com.zaltatro.uilib.widget.helper;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.uilib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个ViewDecorator的责任链+组合，负责处理View生命周期和onDraw方法的切面。
 */

public class DecoratorChain<T extends View> implements ViewDecorator<T> {

    /**
     * Insertion order here is the order in which every callback runs; the getter returns this live
     * list, so callers may change it directly.
     */
    private List<ViewDecorator<T>> decorators = new ArrayList<ViewDecorator<T>>();

    public List<ViewDecorator<T>> getDecorators() {
        return decorators;
    }

    /**
     * Matches on the exact runtime class, so a subclass instance does not match its parent class;
     * returns the first match in list order, or null.
     */
    public ViewDecorator<T> findDecorator(Class<ViewDecorator<T>> clazz) {
        for (ViewDecorator<T> t : getDecorators()) {
            if (t.getClass() == clazz) {
                return t;
            }
        }

        return null;
    }

    public void addDecorator(ViewDecorator<T> decorator) {
        if (getDecorators() != null) {
            getDecorators().add(decorator);
        }
    }

    public <P extends ViewDecorator<T>> void addDecorators(List<P> decorators) {
        if (getDecorators() != null) {
            getDecorators().addAll(decorators);
        }
    }

    private boolean isEmpty() {
        return CollectionUtils.isEmpty(getDecorators());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isEmpty()) {
            return;
        }
        for (ViewDecorator<T> decorator : getDecorators()) {
            decorator.onDraw(canvas);
        }
    }

    @Override
    public void applyAttributes(T view, TypedArray typedArray) {
        if (getDecorators() != null) {
            for (ViewDecorator<T> decorator : getDecorators()) {
                decorator.applyAttributes(view, typedArray);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (getDecorators() != null) {
            for (ViewDecorator<T> decorator : getDecorators()) {
                decorator.onSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    @Override
    public void onDrawBackground(Canvas canvas) {
        if (isEmpty()) {
            return;
        }
        for (ViewDecorator<T> decorator : getDecorators()) {
            decorator.onDrawBackground(canvas);
        }
    }

    @Override
    public void onDrawOverlay(Canvas canvas) {
        if (isEmpty()) {
            return;
        }
        for (ViewDecorator<T> decorator : getDecorators()) {
            decorator.onDrawOverlay(canvas);
        }
    }

    @Override
    public void onAttach() {
        if (isEmpty()) {
            return;
        }
        for (ViewDecorator<T> decorator : getDecorators()) {
            decorator.onAttach();
        }
    }

    /**
     * Each decorator gets the last non-null result as its specs, or the original specs if there is
     * none. For example, if the first returns null and the second {300, 400}, the third is called
     * with (300, 400), and a null from the third still leaves {300, 400}. Returns null when no
     * decorator returns an array.
     */
    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isEmpty()) {
            return null;
        }
        int[] ret = null;
        for (ViewDecorator<T> decorator : getDecorators()) {
            int[] tmp;
            if (ret == null) {
                tmp = decorator.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Relies on every non-null array holding width then height.
                tmp = decorator.measure(ret[0], ret[1]);
            }
            if (tmp != null) {
                ret = tmp;
            }
        }
        return ret;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isEmpty()) {
            return;
        }
        for (ViewDecorator<T> decorator : getDecorators()) {
            decorator.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Once some decorator resolves a drawable, later decorators are not asked to resolve; they
     * only get applyDrawable on the current result. With A returning null, B returning d1 and C
     * wrapping it into d2, the result is d2.
     */
    @Override
    public Drawable resolveFirstDrawable(int index) {
        Drawable ret = null;
        for (ViewDecorator<T> decorator : getDecorators()) {
            Drawable tmp;
            if (ret == null) {
                tmp = decorator.resolveFirstDrawable(index);
            } else {
                tmp = decorator.applyDrawable(ret);
            }
            if (tmp != null) {
                ret = tmp;
            }
        }
        return ret;
    }

    @Override
    public Drawable applyDrawable(Drawable oriDrawble) {
        Drawable ret = oriDrawble;
        // Each decorator gets the previous result; a null result keeps the previous drawable
        for (ViewDecorator<T> decorator : getDecorators()) {
            Drawable tmp = decorator.applyDrawable(ret);
            if (tmp != null) {
                ret = tmp;
            }
        }
        return ret;
    }

    /**
     * Same resolve-then-apply chaining as resolveFirstDrawable, using resolveDrawable for the
     * lookup.
     */
    @Override
    public Drawable resolveDrawable(int index) {
        Drawable ret = null;
        for (ViewDecorator<T> decorator : getDecorators()) {
            Drawable tmp;
            if (ret == null) {
                tmp = decorator.resolveDrawable(index);
            } else {
                tmp = decorator.applyDrawable(ret);
            }
            if (tmp != null) {
                ret = tmp;
            }
        }
        return ret;
    }

    @Override
    public boolean isAnimating() {
        if (isEmpty()) {
            return false;
        }
        boolean isAnimating = false;
        // The non-short-circuit |= calls every decorator's isAnimating, even after one has
        // reported true.
        for (ViewDecorator<T> decorator : getDecorators()) {
            isAnimating |= decorator.isAnimating();
        }
        return isAnimating;
    }

    @Override
    public void onDetach() {
        for (ViewDecorator<T> decorator : getDecorators()) {
            decorator.onDetach();
        }
    }

}
