/*
 * Holds two bitmaps for one screen capture, a video bitmap and a gift bitmap. The accessors store
 * and return them as given, with no checks.
 */
package com.zaltatro.fanxing.modul.capture.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 截屏的实体类
 */
public class CaptureEntity implements BaseEntity {

	private Bitmap videoBitmap;
	private Bitmap giftBitmap;

	public Bitmap getVideoBitmap() {
		return videoBitmap;
	}

	public void setVideoBitmap(Bitmap videoBitmap) {
		this.videoBitmap = videoBitmap;
	}

	public Bitmap getGiftBitmap() {
		return giftBitmap;
	}

	public void setGiftBitmap(Bitmap giftBitmap) {
		this.giftBitmap = giftBitmap;
	}
	
}
