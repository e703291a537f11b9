/*
 * Carries no data, so its type alone marks the event. The constructor only calls super().
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 闪屏过度页结束事件
 *
 */
public class SplashFinishEvent implements BaseEntity {
	
	
	
	public SplashFinishEvent() {
		super();
	}
}
