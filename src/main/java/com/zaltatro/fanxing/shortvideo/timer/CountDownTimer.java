/*
 * Counts down a fixed span on a Handler tied to the looper of the thread that built the timer,
 * calling onTick once per interval with the time left and onFinish at the end. start fixes a stop
 * time from elapsedRealtime and posts the first message, and each handled message schedules the
 * next. cancel and the handler share the object lock and the cancelled flag.
 */
package com.zaltatro.fanxing.shortvideo.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public abstract class CountDownTimer {
	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeMillis;

	private boolean cancelled = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public final synchronized void cancel() {
		cancelled = true;
		handler.removeMessages(1);
	}

	public final synchronized CountDownTimer start() {
		cancelled = false;
		// A zero or negative span finishes at once on the calling thread, without posting
		// anything.
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(1));
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CountDownTimer.this) {
				if (cancelled) {
					return;
				}
				long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
				Log.d("CountDownTimer", "handleMessage: millisLeft = " + millisLeft);
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(1), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += countDownInterval;

					// Example: with an interval of 1000 ms and an onTick that takes 2500 ms, delay
					// starts at -1500 and the loop raises it to 500.
					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};
}
