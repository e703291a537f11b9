/*
 * Runs submitted Runnables on a thread pool that is shared across the process and created on first
 * use. The pool passes each task straight to a thread through a SynchronousQueue, so with an
 * unbounded maximum a new thread starts whenever none is idle. Idle threads, core ones included,
 * end after 60 seconds.
 */
package com.zaltatro.datacollect.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private static volatile TaskExecutor instance;
	private ThreadPoolExecutor executor;

	private TaskExecutor() {
		// The core size is the processor count, for example 4 on a four-core device.
		int coreCount = Runtime.getRuntime().availableProcessors();
		int maxCount = Math.min(coreCount * 50, 200); 
		executor = new ThreadPoolExecutor(coreCount, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * The first call builds the pool; later calls return the same one.
	 */
	public static TaskExecutor getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private static synchronized void createInstance() {
		instance = new TaskExecutor();
	}

	public static void execute(Runnable command) {
		TaskExecutor.getInstance().executeTask(command);
	}

	/**
	 * A null command is ignored, and after the pool is shut down tasks are dropped without an
	 * error.
	 */
	public void executeTask(Runnable command) {
		if (command == null) {
			return;
		}
		if (!executor.isShutdown()) {
			executor.execute(command);
		}
	}
}
