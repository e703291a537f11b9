/*
 * An ImageView that draws itself at alpha 0xCC when pressed or disabled and fully opaque
 * otherwise. It does this by rendering into an offscreen layer with the current alpha.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {
	public AlphaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int alpha = 0xFF;

	@Override
	public void draw(Canvas canvas) {
		// The whole view, background included, is drawn into a layer blended at the current alpha;
		// restore pops that layer.
		canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	public void refreshDrawableState() {
		// The alpha is recomputed on every drawable-state change, and invalidate makes the next
		// draw use it.
		if (this.isEnabled()) {
			if (this.isPressed()) {
				alpha = 0xcc;
			} else {
				alpha = 0xff;
			}
		} else {
			alpha = 0xcc;
		}
		super.refreshDrawableState();
		invalidate();
	}
}
