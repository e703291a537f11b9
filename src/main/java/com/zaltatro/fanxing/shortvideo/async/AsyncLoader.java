/*
 * Runs a Supplier on AsyncTask's shared thread pool and hands the result back on the main thread
 * through a ResultCallback. A null result calls onEmpty, and any other value calls onResult.
 * loadIfValid first checks a Validator on the worker thread; if the validator is null or not
 * valid, neither callback method is called.
 */
package com.zaltatro.fanxing.shortvideo.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsyncLoader {
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread. Its handleMessage
     * adds nothing to the default behaviour.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // Runs the supplier on the thread pool and delivers its result on the main thread.
    public static <T> void load(final Supplier<T> supplier, final ResultCallback<T> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // get runs on a pool thread, so the supplier must not touch views.
                final T o = supplier.get();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the null check and the callback run on the main thread.
                        if (o == null) {
                            callback.onEmpty();
                        } else {
                            callback.onResult(o);
                        }
                    }
                });
            }
        });
    }

    // Like load, but only runs when the validator is present and reports valid.
    public static <T> void loadIfValid(final Validator validator, final Supplier<T> supplier, final ResultCallback<T> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The validity check happens when the task actually runs on the worker thread, not
                // when loadIfValid is called.
                if (validator != null && validator.isValid()) {
                    final T o = supplier.get();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (o == null) {
                                callback.onEmpty();
                            } else {
                                callback.onResult(o);
                            }
                        }
                    });
                }
            }
        });
    }
}
