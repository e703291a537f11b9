/*
 * Implemented by the class AppManager.init loads from FANXING_CONFIG meta-data.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Context;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public interface BaseInit extends BaseEntity {
	public void init(Context context);
}
