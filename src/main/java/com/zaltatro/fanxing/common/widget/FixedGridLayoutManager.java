/*
 * Lays out a grid like GridLayoutManager but catches IndexOutOfBoundsException from a layout pass,
 * logging it under a tag the owner can rename through either setter.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that survives layout passes over stale data.
 */
public class FixedGridLayoutManager extends GridLayoutManager {

    /**
     * Log tag; stays the class name until setName or setLogTag replaces it.
     */
    private String name = "FixedGridLayoutManager";

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * RecyclerView can throw while laying out when the adapter's data changed without a matching
     * notify; the pass is dropped and logged with this list's name instead of crashing the app.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught; any other error from the layout pass still
            // propagates to the caller.
            Log.e(name, "onLayoutChildren: " + e);
        }
    }

    /** Names the list in the log. */
    public void setName(String name) {
        this.name = name;
    }

    /** Names the list in the log. */
    public void setLogTag(String name) {
        // Same field as setName; the later call wins.
        this.name = name;
    }
}
