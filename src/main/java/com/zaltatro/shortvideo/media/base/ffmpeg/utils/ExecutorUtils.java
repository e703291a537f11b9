/*
 * Keeps one single-thread executor per name in a static map, so jobs submitted under the same name
 * run in order on one thread while different names run in parallel.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread per name: the jobs handed in under the same name run one after another.
 */
public class ExecutorUtils {

    /**
     * A plain HashMap, made safe by the class-level lock on getBackgroundExecutor, the only method
     * touching it.
     */
    private static final Map<String, ExecutorService> sExecutors = new HashMap<>();

    /**
     * The first call with a name creates the executor and later calls return the same one;
     * executors are never removed, so each distinct name keeps its thread.
     */
    public static synchronized ExecutorService getBackgroundExecutor(final String name) {
        ExecutorService executor = sExecutors.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Threads are named "media-" plus the key, which makes them easy to tell apart
                    // in thread dumps.
                    Thread thread = new Thread(r, "media-" + name);
                    // Daemon threads do not keep the process alive when only they remain.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            sExecutors.put(name, executor);
        }
        return executor;
    }
}
