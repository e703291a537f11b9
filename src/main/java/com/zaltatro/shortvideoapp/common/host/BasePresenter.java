/*
 * Base presenter bound to a Host. attachView stores the view and runs the two view hooks.
 * getActivity, isActivityGone and getUserVisibleHint all read through the host. onHostDestroy
 * forwards to onDestroy, so subclasses override the plain lifecycle methods.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A presenter added to a Host: it hears the host's events, is bound to the host's view with
 * attachView, and reaches the other presenters through host.
 */
public class BasePresenter implements Presenter {
    protected Host host;
    protected int lastReportedPosition;
    protected boolean viewAttached;
    protected View rootView;

    public BasePresenter(Host host) {
        this.host = host;
    }

    public BasePresenter(HostContext host) {
        // A HostContext that is not a Host leaves host null. Then getActivity is null,
        // isActivityGone is true and getUserVisibleHint is false.
        this.host = host instanceof Host ? (Host) host : null;
    }

    public void attachView(View view) {
        rootView = view;
        // rootView is set before both hooks, and onViewCreated runs before onHostViewCreated.
        onViewCreated(view);
        onHostViewCreated(view);
    }

    public void onViewCreated(View view) {
    }

    @Override
    public void onEvent(int what, Bundle bundle) {
    }

    @Override
    public FragmentActivity getActivity() {
        Activity activity = host != null ? host.getActivity() : null;
        // Null when there is no host or the host's activity is not a FragmentActivity.
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    @Override
    public boolean isActivityGone() {
        Activity activity = host != null ? host.getActivity() : null;
        return activity == null || activity.isFinishing();
    }

    public boolean getUserVisibleHint() {
        // Follows the host's resumed state, not a fragment's visibility.
        return host != null && host.isActive();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public void onHostDestroy() {
        onDestroy();
    }
}
