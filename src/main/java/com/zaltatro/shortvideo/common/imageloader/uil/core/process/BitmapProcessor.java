package com.zaltatro.shortvideo.common.imageloader.uil.core.process;

import android.graphics.Bitmap;

/**
 * Process image as Bitmap
 */
public interface BitmapProcessor {
	/**
	 * Makes some processing of incoming bitmap
	 *
	 * @param bitmap Incoming bitmap for processing
	 * @return Result bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
