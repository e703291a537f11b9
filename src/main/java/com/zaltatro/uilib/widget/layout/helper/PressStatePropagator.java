/*
 * Copies the parent's pressed state onto each direct child each time onAttach runs.
 * KGUIBaseConstraintLayout calls onAttach from drawableStateChanged. target comes from
 * applyAttributes, which must run first.
 */
package com.zaltatro.uilib.widget.layout.helper;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * 按压效果辅助类
 * 当父视图进行按压时同时对子视图进行相应的按压
 */
public class PressStatePropagator extends BaseDecorator<ViewGroup> {

    private ViewGroup target;

    @Override
    public void applyAttributes(ViewGroup view, TypedArray a) {
        this.target = view;
    }

    @Override
    public void onAttach() {
        boolean isPressed = target.isPressed();
        int childCount = target.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = target.getChildAt(i);
            childView.setPressed(isPressed);
        }
    }

}
