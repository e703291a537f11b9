/*
 * A SimpleDraweeView subclass whose two constructors pass straight to the parent and add nothing.
 * It can only be built with an AttributeSet, for example from layout XML.
 */
package com.zaltatro.fanxing.modul.mainframe.gifplay;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FxGifImageView  extends SimpleDraweeView {

	public FxGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public FxGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
}
