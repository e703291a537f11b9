/*
 * Process-wide singleton that grants at most three acquisitions per sliding ten-minute window,
 * keeping accepted times in a FIFO queue that is checked and updated under one lock.
 */
package com.zaltatro.common.network.ssa;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

// Allows at most 3 acquisitions within a 10 minute window
public class RequestLimiter {

	private final Object lockObject = new Object();

	private Queue<Long> timestamps = new LinkedList<>();

	private RequestLimiter() {

	}

	public static RequestLimiter getInstance() {
		return InstanceHolder.instance;
	}

	private static class InstanceHolder {
		static final RequestLimiter instance = new RequestLimiter();
	}

	private boolean canAcquire() {
		if (timestamps.size() < 3) {
			return true;
		}
		Long last = timestamps.peek();
		// Example: with three stamps and the oldest at 0 ms, a call at 600001 ms passes and drops
		// it, but a call at 600000 ms fails.
		boolean pass = last == null || currentTime() - last > 10 * 60 * 1000;
		if (pass) {
			timestamps.poll();
		}
		return pass;
	}

	public boolean tryAcquire() {
		synchronized (lockObject) {
			if (canAcquire()) {
				timestamps.offer(currentTime());
				return true;
			}
		}
		return false;
	}

	long currentTime(){
		return SystemClock.elapsedRealtime();
	}


}
