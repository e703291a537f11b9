/*
 * Receives the event code and optional bundle that a host dispatches to its children.
 */
package com.zaltatro.shortvideoapp.common.host;

import android.os.Bundle;

/**
 * A part of a screen that a Host hands its events to.
 */
public interface HostChild {
    void onEvent(int what, Bundle bundle);
}
