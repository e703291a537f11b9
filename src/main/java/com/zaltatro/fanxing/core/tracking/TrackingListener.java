/*
 * Tracker callbacks: init with a context, then start and end for an id.
 */
package com.zaltatro.fanxing.core.tracking;

import android.content.Context;

/**
 * 跟踪代理接口
 */
public interface TrackingListener {
    void init(Context context);

    void start(Context context, long id);

    void end(Context context, long id);
}
