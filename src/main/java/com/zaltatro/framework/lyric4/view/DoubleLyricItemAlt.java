/*
 * Colours each wrapped row of a multi-row lyric as a whole. When the style's current line equals
 * this item's lineType, rows use the secondary paint; otherwise they use the text paint. An
 * optional stroke copy is drawn beneath each row.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.LineInfo;

public class DoubleLyricItemAlt extends MultiTranslationLyricItem {

	public DoubleLyricItemAlt(Context context, String[] texts, LyricStyle config, int line) {
		super(context, texts, config, line);
	}
	
	@Override
	protected void drawLine(Canvas canvas, LineInfo line, String text, float x, float y, Paint paint, int start, int end, RectF rect) {
		this.highlighted = getConfig().getCurrentLine() == lineType;
		if(config.isStrokeEnabled()) {
			canvas.drawText(text, x - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
		}
		if(highlighted) {
			canvas.drawText(text, x, y, getSecondaryPaint());
		} else {
			canvas.drawText(text, x, y, getTextPaint());
		}
	}
}
