/*
 * Drives a Host through its screen's lifecycle. The screen calls prepare, bindView, onResume,
 * onPause, onStop, onDestroyView and onDestroy, directly or through the dispatch and on* aliases
 * at the end. Each step runs this host's own onHost* hook and then forwards to its children.
 * Presenters get create, view and destroy; BasePresenters get view, resume and pause; nested
 * NetworkPresenters get resume, pause, stop and destroy. The host takes EventBus events between
 * prepare and onDestroy. The created and destroyed flags make prepare and onDestroy run at most
 * once each, and created is never cleared, so a destroyed host cannot be prepared again.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideo.common.event.EventMessage;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * A Host that follows its screen's lifecycle: the screen calls the dispatch methods (under the
 * names its version uses), the host calls its own onHost* hooks and passes create, view, and
 * destroy on to its presenters. It receives EventBus events from prepare until it is destroyed.
 */
public class NetworkPresenter extends Host {
    /**
     * Set by the first prepare and never cleared, so later create calls, through any alias, do
     * nothing.
     */
    private boolean created;
    private View rootView;

    public NetworkPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Registers for EventBus events and runs onHostCreate, once.
     */
    public void prepare() {
        if (created) {
            return;
        }
        created = true;
        // Registration is checked first so that a host already registered elsewhere is not
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        onHostCreate();
        // Iterates over a copy, so a callback that adds or removes children does not disturb the
        // loop.
        for (HostChild child : new ArrayList<>(children)) {
            if (child instanceof Presenter) {
                ((Presenter) child).onHostCreate();
            }
        }
    }

    public void bindView(View view) {
        rootView = view;
        for (HostChild child : new ArrayList<>(children)) {
            // BasePresenter is tested first, so a child that is also a Presenter gets only
            // attachView and never onHostViewCreated.
            if (child instanceof BasePresenter) {
                ((BasePresenter) child).attachView(view);
            } else if (child instanceof Presenter) {
                ((Presenter) child).onHostViewCreated(view);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void onResume() {
        // The active flag is set before any hook runs, so isActive already reads true inside
        // onHostResume and the children's onResume. Plain Presenters get no resume call.
        active = true;
        onHostResume();
        for (HostChild child : new ArrayList<>(children)) {
            if (child instanceof BasePresenter) {
                ((BasePresenter) child).onResume();
            } else if (child instanceof NetworkPresenter) {
                ((NetworkPresenter) child).onResume();
            }
        }
    }

    public void onPause() {
        active = false;
        onHostPause();
        for (HostChild child : new ArrayList<>(children)) {
            if (child instanceof BasePresenter) {
                ((BasePresenter) child).onPause();
            } else if (child instanceof NetworkPresenter) {
                ((NetworkPresenter) child).onPause();
            }
        }
    }

    /**
     * Does no work for this host itself; it only passes stop on to nested hosts.
     */
    public void onStop() {
        for (HostChild child : new ArrayList<>(children)) {
            if (child instanceof NetworkPresenter) {
                ((NetworkPresenter) child).onStop();
            }
        }
    }

    /**
     * After this, getRootView returns null until bindView runs again.
     */
    public void onDestroyView() {
        rootView = null;
    }

    public void onDestroy() {
        // A second call returns here, so the unregister, the hooks and the clearing run only once.
        if (destroyed) {
            return;
        }
        active = false;
        destroyed = true;
        // Unregisters before onHostDestroy, so no EventBus event reaches the host while it and its
        // children tear down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        onHostDestroy();
        for (HostChild child : new ArrayList<>(children)) {
            if (child instanceof Presenter) {
                ((Presenter) child).onHostDestroy();
            } else if (child instanceof NetworkPresenter) {
                ((NetworkPresenter) child).onDestroy();
            }
        }
        // Cleared only after every child has had its destroy callback, which leaves the host with
        // no children or services.
        children.clear();
        services.clear();
    }

    /**
     * Shown or hidden with the page that holds it.
     */
    public void setUserVisible(boolean visible) {
        // Has no de-duplication: two visible calls in a row run onResume and the children's resume
        // twice.
        if (visible) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onEvent(int what, Bundle bundle) {
        // The host sees the code before the Host's own handling passes the event on.
        handleEventCode(what);
        super.onEvent(what, bundle);
    }

    /**
     * Every event code the host hears, before its children get the event. (Not named onEvent...:
     * the presenter is an EventBus subscriber, and EventBus 2.4 refuses to register a class with a
     * one-argument public onEvent* method of any other suffix.)
     */
    public void handleEventCode(int what) {
    }

    /**
     * EventBus subscriber method; by EventBus naming it is delivered on the main thread. The
     * default does nothing and subclasses override it.
     */
    public void onEventMainThread(EventMessage event) {
    }

    public void onHostCreate() {
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
    }

    // The same lifecycle under the names the screens of each version call.

    public void onCreate() {
        // The aliases below only forward to prepare, bindView, onResume, onPause and onDestroy, so
        // any one name is enough for a screen to call.
        prepare();
    }

    public void dispatchCreate() {
        prepare();
    }

    public void onViewCreated(View view) {
        bindView(view);
    }

    public void dispatchViewCreated(View view) {
        bindView(view);
    }

    public void dispatchResume() {
        onResume();
    }

    public void dispatchPause() {
        onPause();
    }

    public void dispatchDestroy() {
        onDestroy();
    }
}
