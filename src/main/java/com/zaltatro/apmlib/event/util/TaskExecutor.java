/*
 * Lazily created singleton holding a fixed pool of two worker threads; execute quietly drops null
 * tasks and any task arriving after the pool is shut down.
 */
package com.zaltatro.apmlib.event.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private ExecutorService executor = null;
    private static volatile TaskExecutor instance = null;

    private TaskExecutor(){
        executor = Executors.newFixedThreadPool(2);
    }

    public static synchronized TaskExecutor getInstance(){
        if(instance == null){
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task){
        if(task != null && (executor != null && !executor.isShutdown())){
            executor.execute(task);
        }
    }
}
