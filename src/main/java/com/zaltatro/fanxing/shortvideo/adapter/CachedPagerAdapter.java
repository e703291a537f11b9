/*
 * Base PagerAdapter that keeps the Context and a list of page items for subclasses to reuse.
 * getFirstItem returns the list's first entry, or null when the list is empty.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CachedPagerAdapter<T> extends PagerAdapter {

    private Context context;
    private List<T> items;

    public CachedPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public final Context getContext() {
        return context;
    }

    public final T getFirstItem() {

        // An empty list yields null, so callers must build a fresh page in that case.
        if (items.size() == 0) return null;
        try {
            return items.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
