/*
 * The CallHolder field is volatile, so a call stored by one thread is seen by the thread that
 * reads it.
 */
package com.zaltatro.common.network;

import okhttp3.Call;

/**
 * Lets the caller of a tracked request reach its call while it is in flight.
 */
public class CallTrackingContext {

    public static class CallHolder {
        public volatile Call call;
    }
}
