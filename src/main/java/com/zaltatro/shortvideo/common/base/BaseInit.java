package com.zaltatro.shortvideo.common.base;

import android.content.Context;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * Implemented by the class named in the FANXING_CONFIG manifest metadata; it needs a public
 * no-argument constructor.
 */
public interface BaseInit extends ListenerCallback {
	public void init(Context context);
}
