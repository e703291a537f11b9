/*
 * Declares one callback that receives a Toast.
 */
package com.zaltatro.datacollect.util;

import android.widget.Toast;

/**
 * Toast回调接口。<br/>
 * 
 *
 */
public interface ToastCallback {
	public abstract void onToastShown(Toast toast);
}
