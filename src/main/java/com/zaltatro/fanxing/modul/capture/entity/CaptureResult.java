/*
 * Pairs a captured bitmap with a path string in public fields that the constructor sets and anyone
 * may reassign.
 */
package com.zaltatro.fanxing.modul.capture.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 截屏的实体类
 */
public class CaptureResult implements BaseEntity {

	public Bitmap bitmap;
	public String path;
    public CaptureResult(Bitmap bitmap, String path){
        this.bitmap = bitmap;
        this.path = path;
    }
}
