package com.zaltatro.shortvideo.media.utils.asyn;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task on a background thread and hands its result (or failure, when it throws) to the
 * main thread.
 */
public class AsyncTask {
    private static final String TAG = "AsyncTask";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void loadAsync(ITask<T> task, IResult<T> result) {
        loadAsync(null, task, result);
    }

    /**
     * With a host, the result is delivered only while host.isAlive().
     */
    public static <T> void loadAsync(final ITaskHost host, final ITask<T> task, final IResult<T> result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                boolean failed = false;
                try {
                    value = task.run();
                } catch (Exception e) {
                    SVLog.e(TAG, "task error:" + e.getMessage());
                    failed = true;
                }
                final T finalValue = value;
                final boolean finalFailed = failed;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null || (host != null && !host.isAlive())) {
                            return;
                        }
                        if (finalFailed) {
                            result.onFail();
                        } else {
                            result.onSuccess(finalValue);
                        }
                    }
                });
            }
        });
    }
}
