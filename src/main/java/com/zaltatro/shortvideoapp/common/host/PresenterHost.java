/*
 * Narrows isActive to the moments when the host is both resumed and ready in its screen's own
 * sense, as reported by isReady.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.app.Activity;

/**
 * A Host whose screen says when it is ready to take events.
 */
public abstract class PresenterHost extends NetworkPresenter {

    public PresenterHost(Activity activity) {
        super(activity);
    }

    public abstract boolean isReady();

    @Override
    public boolean isActive() {
        // Both conditions must hold: a resumed host whose screen is not yet ready still reads as
        // inactive.
        return super.isActive() && isReady();
    }
}
