/*
 * A CircleImage drawn inside a layer whose alpha is 0xCC when pressed or disabled and 0xFF
 * otherwise; refreshDrawableState recomputes that alpha and invalidates so the next draw uses it.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.widget.circle.imageview.CircleImage;

public class SofaImageView extends CircleImage {
	public SofaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int alpha = 255;

	@Override
	public void draw(Canvas canvas) {
		 
			// The layer covers the whole canvas, so everything super.draw paints gets the same
			// alpha.
			canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
			super.draw(canvas);	
			canvas.restore();
	}

	@Override
	public void refreshDrawableState() {
		if (this.isEnabled()) {
			alpha = this.isPressed() ? 0xCC : 0xFF;
		} else {
			alpha = 0xCC;
		}
		super.refreshDrawableState();
		invalidate();
	}

}
