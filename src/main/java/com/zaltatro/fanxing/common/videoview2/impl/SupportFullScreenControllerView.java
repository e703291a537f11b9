/*
 * Adds full-screen support to a player overlay. A FullScreenManager, once given, gets this view as
 * a full-screen listener. Subclasses request mode changes through setFullScreen, and detaching
 * unregisters the view from the manager.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.common.videoview2.api.FullScreenManager;

public abstract class SupportFullScreenControllerView extends BaseVideoControllerView implements FullScreenManager.FullScreenListener{

	protected FullScreenManager fullScreenManager;

	public SupportFullScreenControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SupportFullScreenControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFullScreenManager(FullScreenManager fullScreenManager) {
		this.fullScreenManager = fullScreenManager;
		// Registers at once; detaching unregisters only from the manager held at that time.
		fullScreenManager.addFullScreenListener(this);
	}
	
	protected void setFullScreen(boolean fullScreen) {
		// Does nothing until a manager has been set.
		if (fullScreenManager != null) {
			fullScreenManager.setFullScreen(fullScreen);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Runs the base cleanup of player listeners first, then drops the full-screen
		// registration.
		super.onDetachedFromWindow();
		if(fullScreenManager!=null){
			fullScreenManager.removeFullScreenListener(this);
		}
	}
}
