package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives layout passes over stale data.
 */
public class FxLinearLayoutManager extends LinearLayoutManager {

    private String name = "FxLinearLayoutManager";

    public FxLinearLayoutManager(Context context) {
        super(context);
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
            Log.e(name, "onLayoutChildren: " + e);
        }
    }

    /** Names the list in the log. */
    public void setLogTag(String name) {
        this.name = name;
    }
}
