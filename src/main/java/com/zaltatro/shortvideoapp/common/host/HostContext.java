/*
 * Keeps a list of HostChild objects and passes each event to all of them in adding order. Because
 * it is a HostChild itself, a HostContext can be added to another one and forward events down
 * nested levels.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the children of a host and hands each event to all of them, in the order they were added.
 */
public class HostContext implements HostChild {
    protected final List<HostChild> children = new ArrayList<>();

    public void addChild(HostChild child) {
        // Null and duplicate children are ignored, so a child never gets one event twice.
        if (child != null && !children.contains(child)) {
            children.add(child);
        }
    }

    public void removeChild(HostChild child) {
        children.remove(child);
    }

    public void dispatchEvent(int what, Bundle bundle) {
        // Iterates over a copy, so a child may add or remove children while the event is handled.
        // Changes take effect from the next event.
        for (HostChild child : new ArrayList<>(children)) {
            child.onEvent(what, bundle);
        }
    }

    @Override
    public void onEvent(int what, Bundle bundle) {
        // Forwards an event from a parent context to this context's own children.
        dispatchEvent(what, bundle);
    }
}
