/*
 * One screen's hub for presenters. addPresenter sorts each presenter into the services list, the
 * children list, or both. getService then finds a presenter by type, checking services before
 * children. isActive and isFinishing combine the active and destroyed flags with the activity's
 * own state.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The event hub of one screen: its presenters are its children, and the shared models among them
 * (ServiceMarker) are looked up by type with getService.
 */
public class Host extends HostContext {
    protected Activity activity;
    protected boolean active;
    protected boolean destroyed;
    /**
     * Service objects in the order they were provided; duplicates, as judged by equals, are
     * skipped.
     */
    protected final List<Object> services = new ArrayList<>();

    public Host(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Adds a presenter: it hears the host's events if it is a HostChild, and getService finds it
     * if it is a ServiceMarker.
     */
    public void addPresenter(Object presenter) {
        // A presenter that is both a ServiceMarker and a HostChild goes into both lists. One that
        // is neither is not stored at all.
        if (presenter instanceof ServiceMarker) {
            provideService((ServiceMarker) presenter);
        }
        if (presenter instanceof HostChild) {
            addChild((HostChild) presenter);
        }
    }

    public void provideService(ServiceMarker service) {
        if (service != null && !services.contains(service)) {
            services.add(service);
        }
    }

    /**
     * The first service, else the first child, of the given type; null if there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // The first match in adding order wins. With services A and B both of the type, A is
        // returned, and a matching child is returned only when no service matches.
        for (Object service : services) {
            if (type.isInstance(service)) {
                return (T) service;
            }
        }
        for (HostChild child : children) {
            if (type.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    public <T> T getPresenter(Class<T> type) {
        return getService(type);
    }

    public HostProvider getHostProvider() {
        // Null when the activity does not implement HostProvider.
        return activity instanceof HostProvider ? (HostProvider) activity : null;
    }

    /**
     * True between resume and pause of the screen.
     */
    public boolean isActive() {
        return active && !destroyed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * True once the screen is closing (or gone).
     */
    public boolean isFinishing() {
        // A missing activity counts as finishing, so callers can stop work.
        return destroyed || activity == null || activity.isFinishing();
    }
}
