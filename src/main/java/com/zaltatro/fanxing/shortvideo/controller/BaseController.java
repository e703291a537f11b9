/*
 * Gives controllers empty lifecycle callbacks to override and an empty main-thread EventBus
 * handler for EventBase events. Only onDestroy does work: it removes every sticky event from the
 * default bus, unregisters this object, and drops pending handler callbacks and messages when a
 * handler is set.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Handler;

import com.zaltatro.shortvideo.common.event.EventBase;

import de.greenrobot.event.EventBus;

public abstract class BaseController implements ShortVideoController {
	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EventBase eventBase) {
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().removeAllStickyEvents();
		EventBus.getDefault().unregister(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDetach() {

	}

	private Handler handler;
}
