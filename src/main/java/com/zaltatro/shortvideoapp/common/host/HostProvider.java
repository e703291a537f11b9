/*
 * Lets the fragments and panels of a screen reach that screen's Host and send events to it.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.os.Bundle;

/**
 * A screen that owns a Host: its fragments and panels reach the host through it and send it
 * events.
 */
public interface HostProvider {
    Host getHost();

    void onEvent(int what, Bundle bundle);
}
