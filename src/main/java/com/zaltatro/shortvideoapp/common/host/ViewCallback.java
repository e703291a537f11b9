/*
 * The view side of a presenter. bindView forwards to onViewCreated, so overriding either one is
 * enough.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.view.View;

/**
 * The view side of a presenter: bound to the part of the layout it draws in.
 */
public interface ViewCallback {
    default void onViewCreated(View view) {
    }

    default void bindView(View view) {
        onViewCreated(view);
    }
}
