/*
 * Lets a Host's child see the activity and follow the host's create, view and destroy steps. Every
 * hook defaults to doing nothing, so an implementer overrides only the steps it needs.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A child of a Host with the host's lifecycle: created, bound to its view, destroyed.
 */
public interface Presenter extends HostChild {
    FragmentActivity getActivity();

    boolean isActivityGone();

    default void onHostCreate() {
    }

    default void onHostViewCreated(View view) {
    }

    default void onHostDestroy() {
    }
}
