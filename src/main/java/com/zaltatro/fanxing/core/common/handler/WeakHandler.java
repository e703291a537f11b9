/*
 * Wraps an Android Handler so the pending queue reaches callbacks and delayed runnables only
 * through weak references. Messages go straight to the inner CallbackHandler, which forwards them
 * to the weakly held callback. Each delayed task gets a TaskNode in a lock-guarded doubly linked
 * list headed by taskList. The queue holds only the node's WeakTask, which unlinks the node and
 * runs the task when it fires.
 */
package com.zaltatro.fanxing.core.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 防止内存泄露
 */
public class WeakHandler {
	private final CallbackHandler handler;
	/**
	 * Held strongly so the callback, which CallbackHandler sees only weakly, stays reachable while
	 * this WeakHandler is.
	 */
	private final Handler.Callback callback;

	/**
	 * With no callback, CallbackHandler's ref is null and every message is discarded; only posted
	 * tasks do anything.
	 */
	public WeakHandler() {
		callback = null;
		handler = new CallbackHandler();
	}

	public WeakHandler(Handler.Callback callback) {
		this.callback = callback;
		handler = new CallbackHandler(new WeakReference<Handler.Callback>(
				callback));
	}

	public WeakHandler(Looper looper, Handler.Callback callback) {
		this.callback = callback;
		handler = new CallbackHandler(looper, new WeakReference<Handler.Callback>(
				callback));
	}

	/**
	 * A null task throws NullPointerException before anything is queued; the node is linked before
	 * postDelayed is tried.
	 */
	public final boolean postDelayedTask(Runnable task, long delay) {
		return handler.postDelayed(createTask(task), delay);
	}

	/**
	 * Matches by identity and, since new nodes go right after the head, finds the most recently
	 * posted copy; a task posted twice needs two calls, and a task that already ran is a no-op.
	 */
	public final void removeTask(Runnable task) {
	    WeakTask weakTask = taskList.unlinkRunnable(task);
        if (weakTask != null) {
            handler.removeCallbacks(weakTask);
        }
	}
	
	public final boolean sendMessage(Message msg) {
	    return handler.sendMessage(msg);
	}
	
	public final boolean sendMessageDelayed(Message msg, long delay) {
	    return handler.sendMessageDelayed(msg, delay);
	}
	
    public final void removeMessages(int what){
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token){
        handler.removeCallbacksAndMessages(token);
    }

    public Message obtainMessage(int what, int arg1, int arg2) {
        return handler.obtainMessage(what, arg1, arg2);
    }

    public final Message obtainMessage(int what, Object object) {
        return handler.obtainMessage(what, object);
    }

	private static class CallbackHandler extends Handler {

		private final WeakReference<Handler.Callback> callbackRef;

		CallbackHandler() {
			this.callbackRef = null;
		}

		CallbackHandler(WeakReference<Handler.Callback> callbackRef) {
			this.callbackRef = callbackRef;
		}

		CallbackHandler(Looper looper,
				WeakReference<Handler.Callback> callbackRef) {
			super(looper);
			this.callbackRef = callbackRef;
		}

		@Override
		public void handleMessage(Message msg) {
			if (callbackRef == null) {
				return;
			}
			Handler.Callback cb = callbackRef.get();
			if (cb == null) {
				return;
			}
			cb.handleMessage(msg);
		}

	}

	static class TaskNode {
		final WeakTask wrapper;
		final Runnable runnable;

		TaskNode next;
		TaskNode prev;
		Lock lock;

		public TaskNode(Lock lock, Runnable runnable) {
			this.runnable = runnable;
			this.lock = lock;
			this.wrapper = new WeakTask(new WeakReference<Runnable>(runnable),
					new WeakReference<TaskNode>(this));
		}

		/**
		 * Clears its own links after splicing, so a second unlink (e.g. removeTask after the task
		 * ran) changes nothing and still returns the wrapper.
		 */
		public WeakTask unlink() {
			lock.lock();
			try {
				if (prev != null) {
					prev.next = next;
				}
				if (next != null) {
					next.prev = prev;
				}
				prev = next = null;
			} finally {
				lock.unlock();
			}
			return wrapper;
		}

		public void insertAfter(TaskNode newNode) {
			lock.lock();
			try {
				if (next != null) {
					next.prev = newNode;
				}
				newNode.next = next;
				next = newNode;
				newNode.prev = this;
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Calls unlink while already holding the shared lock; ReentrantLock lets the same thread
		 * take it again.
		 */
		public WeakTask unlinkRunnable(Runnable r) {
			lock.lock();
			try {
				TaskNode curNode = next;
				while (curNode != null) {
					if (curNode.runnable == r) {
						return curNode.unlink();
					} else {
						curNode = curNode.next;
					}
				}
				return null;
			} finally {
				lock.unlock();
			}
		}
	}

	static class WeakTask implements Runnable {

		private final WeakReference<Runnable> runnableRef;
		private final WeakReference<TaskNode> nodeRef;

		WeakTask(WeakReference<Runnable> task, WeakReference<TaskNode> node) {
			this.runnableRef = task;
			this.nodeRef = node;
		}

		@Override
		public void run() {
			// Unlinks before running, so a fired task leaves the list and a later removeTask finds
			// nothing.
			Runnable r = runnableRef.get();
			TaskNode node = nodeRef.get();
			if (node != null) {
				node.unlink();
			}
			if (r != null) {
				r.run();
			}
		}

	}

	private WeakTask createTask(Runnable r) {
		if (r == null)
			throw new NullPointerException("Runnable can't be null");
		TaskNode node = new TaskNode(lock, r);
		taskList.insertAfter(node);
		return node.wrapper;
	}

	private Lock lock = new ReentrantLock();
	/**
	 * Must follow lock, because instance initializers run in textual order; placed above it, the
	 * head would get a null lock. The head has a null runnable and is never unlinked.
	 */
	final TaskNode taskList = new TaskNode(lock, null);
}
