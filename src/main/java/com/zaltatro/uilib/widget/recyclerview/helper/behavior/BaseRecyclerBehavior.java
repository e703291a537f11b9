/*
 * Base type for RecyclerView behaviors: load reads the attributes, then interceptTouch is asked
 * about each event.
 */
package com.zaltatro.uilib.widget.recyclerview.helper.behavior;

import android.content.res.TypedArray;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A behavior a RecyclerView takes on: it reads its attributes once and then sees each touch
 * event before the list does.
 */
public abstract class BaseRecyclerBehavior {

    /**
     * Called with the list the behavior serves and the attributes to configure it from.
     */
    public abstract void load(RecyclerView recyclerView, TypedArray typeArray);

    /**
     * Returns true to take the touch stream from the list.
     */
    public abstract boolean interceptTouch(MotionEvent e);
}
