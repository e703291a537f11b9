/*
 * Forwards Activity lifecycle and host callbacks to a list of ActivityEvent listeners, in the
 * order they were added. Each forwarding method walks the list and calls the same method on every
 * listener. Duplicates are not filtered, so a listener added twice receives each callback twice.
 * getListeners returns the live list, and changes made through it affect every later dispatch.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideo.common.base.FragmentComponentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发器
 *
 */

public class LifecycleDispatcher implements FragmentComponentManager {

    protected List<ActivityEvent> listeners = new ArrayList<>();

    @Override
    public void addListener(ActivityEvent listener) {
        // Null listeners are dropped here, so the loops below never meet null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ActivityEvent listener) {
        // List.remove takes out only the first matching entry, so a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }

    @Override
    public List<ActivityEvent> getListeners() {
        return listeners;
    }

    @Override
    public void onPause() {
        // For-each iteration over an ArrayList throws ConcurrentModificationException if a
        // listener adds or removes listeners during the callback.
        for (ActivityEvent listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onResume() {
        for (ActivityEvent listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onStop() {
        for (ActivityEvent listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onStart() {
        for (ActivityEvent listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onDestroy() {
        for (ActivityEvent listener : listeners) {
            listener.onDestroy();
        }
    }

    @Override
    public void detach() {
        for (ActivityEvent listener : listeners) {
            listener.detach();
        }
    }

    @Override
    public void setView(View v) {
        for (ActivityEvent listener : listeners) {
            listener.setView(v);
        }
    }

    /**
     * Same as detach.
     */
    public void detachAll() {
        detach();
    }

    /**
     * Does nothing; hidden changes reach listeners only through onHidden, which always passes
     * true.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onHidden() {
        for (ActivityEvent listener : listeners) {
            listener.onHiddenChanged(true);
        }
    }

    @Override
    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    @Override
    public void onTrimMemory(int level) {
        for (ActivityEvent listener : listeners) {
            listener.onTrimMemory(level);
        }
    }

    @Override
    public void onBackPressed() {
        for (ActivityEvent listener : listeners) {
            listener.onBackPressed();
        }
    }

    @Override
    public boolean isHidden() {
        // True as soon as any listener reports hidden; an empty list gives false.
        for (ActivityEvent listener : listeners) {
            if (listener.isHidden()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityEvent listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
