/*
 * Keeps the modules attached to a page, with no duplicates or nulls, and forwards each lifecycle
 * step to all of them in insertion order. Every forward loops over a copy of the list, so a module
 * may add or remove modules inside its callback without a ConcurrentModificationException. Such
 * changes take effect from the next step. onDestroy forwards the call and then empties the list,
 * while onDetach only empties it.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;

import com.zaltatro.shortvideo.common.base.LifecycleDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules hung on a page (LifecycleDelegate), called in the order they were added as the
 * page's view is ready and its lifecycle moves on.
 */
public class FragmentDelegate {
    private final List<LifecycleDelegate> delegates = new ArrayList<>();

    public void addDelegate(LifecycleDelegate delegate) {
        // contains uses equals, so a module already present is not added again and keeps its first
        // position.
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(LifecycleDelegate delegate) {
        delegates.remove(delegate);
    }

    public List<LifecycleDelegate> getDelegates() {
        // Returns the live list, not a copy, so changes made through it bypass the duplicate and
        // null checks.
        return delegates;
    }

    public void onViewReady(View view) {
        for (LifecycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onViewReady(view);
        }
    }

    public void onStart() {
        for (LifecycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onStart();
        }
    }

    public void onResume() {
        for (LifecycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onResume();
        }
    }

    public void onPause() {
        for (LifecycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onPause();
        }
    }

    public void onStop() {
        for (LifecycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onStop();
        }
    }

    public void onDestroy() {
        for (LifecycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onDestroy();
        }
        delegates.clear();
    }

    public void onDetach() {
        delegates.clear();
    }

    /**
     * Memory is low (level as in onTrimMemory): nothing is held here to free.
     */
    public void onMemoryLevel(int level) {
    }

    public void onNotify() {
    }
}
