/*
 * Pairs the presenter base, built here with a null argument, with the full-screen listener
 * interface.
 */
package com.zaltatro.fanxing.common.videoview2;

import com.zaltatro.fanxing.common.videoview2.player.FullScreenManager.FullScreenListener;
import com.zaltatro.fanxing.core.common.base.BasePresenter;

public class BaseDelegate extends BasePresenter implements FullScreenListener {

	protected BaseDelegate() {
		super(null);
	}

}
