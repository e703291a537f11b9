/*
 * Records each task's cost by name. In debug mode it also posts a toast on the main looper for
 * tasks at or over the configured threshold.
 */
package com.zaltatro.shortvideo.common.task;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录每个任务的耗时
 */
class TaskTimer {

    private long startTime;
    private Map<String, Long> costs = new HashMap<>();
    private Handler handler;

    public synchronized void recordCost(String name, long cost) {
        // The comparison is inclusive: with the default 400, a cost of exactly 400 ms already
        // triggers a toast.
        if (cost >= TaskConfig.getThreshold()) {
            showToast("AlphaTask %s run too long, cost time: %s", name, cost);
        }
        // A later run of the same name overwrites the earlier cost.
        costs.put(name, cost);
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    private void showToast(final String message, final Object... args) {
        if (!TaskConfig.isDebug()) {
            return;
        }
        // The message is formatted and shown on the main thread, because the caller may be a pool
        // thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String msg = args == null ? message : String.format(message, args);
                Toast.makeText(AppManager.getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
