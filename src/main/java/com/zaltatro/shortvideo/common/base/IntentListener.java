/*
 * Callback contract for passing an Intent to an object that handles it.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;

public interface IntentListener {
	public void handleIntent(Intent intent);
}
