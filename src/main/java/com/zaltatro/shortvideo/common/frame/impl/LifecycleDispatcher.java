/*
 * Sends activity or fragment lifecycle events to a list of LifecycleListener objects, calling each
 * in the order it was added. A listener is kept at most once, and clear drops them all.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.frame.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {
    private List<LifecycleListener> listeners = new ArrayList<>();

    /**
     * Returns false for a listener already present by equals; otherwise returns the result of
     * adding it.
     */
    public boolean addListener(LifecycleListener listener) {
        if (listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public void clear() {
        listeners.clear();
    }

    /**
     * Each dispatch loop walks the live list, so adding or clearing listeners from inside a
     * callback makes ArrayList throw ConcurrentModificationException.
     */
    public void dispatchStart() {
        for (LifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    public void dispatchResume() {
        for (LifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    public void dispatchPause() {
        for (LifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    public void dispatchStop() {
        for (LifecycleListener listener : listeners) {
            listener.onStop();
        }
    }

    public void dispatchDestroy() {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }

    public void dispatchPosition(int position) {
        for (LifecycleListener listener : listeners) {
            listener.onPosition(position);
        }
    }
}
