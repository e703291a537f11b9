package com.zaltatro.shortvideo.common.frame;

import android.os.Bundle;

/**
 * An interface describing how one can read a bundle to restore a state
 */
public interface StateRestorable extends FrameItem
{
	/**
	 * Restore a state from a bundle
	 *
	 * @param savedState bundle from where the state should be read
	 */
	void restoreState(Bundle savedState);
}
