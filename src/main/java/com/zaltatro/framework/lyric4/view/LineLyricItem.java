/*
 * Draws a single-row lyric item whose current row shows a left-to-right colour sweep.
 * updateProgress turns the style's highlight index and percent into the fraction of the row width
 * already passed. drawText paints the row in the normal colour, then repaints the swept part with
 * the secondary paint through a clip. Other rows draw plainly over an optional stroke copy.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;

public class LineLyricItem extends TranslationLyricItem {

	public LineLyricItem(Context context, String[] texts, LyricStyle config, int line) {
		super(context, texts, config, line);
	}

	private float sweepProgress;
	private RectF sweepRect = new RectF();

	/**
	 * 更新进度
	 *
	 * @param highlightIndex 高亮到第几个字
	 * @param highlightPercent 当前字已扫过百分比(0-100)
	 */
	public void updateProgress(int highlightIndex, int highlightPercent) {
		this.highlightIndex = highlightIndex;
		this.highlightPercent = highlightPercent;
		float progress = 0;
		// Adds the full widths of characters before highlightIndex plus highlightPercent of the
		// current one, skipping indices past the character array. For example, widths 20, 20, 20
		// with index 1 at 50 percent give 20 + 10 = 30, which is 0.5 of a 60-wide row.
		for (int i = 0; i <= highlightIndex; i ++) {
			if (i < currentLine.getChars().length) {
				if (i == highlightIndex) {
					progress += 1.0f * currentLine.getChars()[i].getWidth() * highlightPercent / 100;
				} else {
					progress += currentLine.getChars()[i].getWidth();
				}
			}
		}
		sweepProgress = progress / currentLine.getWidth();
	}

	@Override
	protected void drawText(Canvas canvas, String text, float x, float baseline, Paint textPaint) {
		highlighted = getConfig().getCurrentLine() == lineIndex;
		if(highlighted) {
			updateProgress(getConfig().getHighlightIndex(), getConfig().getHighlightPercent());
			// 歌词分段扫过效果
			if (sweepProgress > 0) {
				sweepRect.left = x;
				sweepRect.right = x + currentLine.getWidth();
				sweepRect.top = getViewRect().top;
				sweepRect.bottom = sweepRect.top + currentLine.getHeight();

				// For a row wider than the view, once past 10% the canvas shifts by the overflow
				// times the progress, scrolling the sung part into view. For example, a 500-wide
				// row in a 400-wide view at 0.5 shifts by -50.
				if (currentLine.getWidth() > (getViewRect().right - getViewRect().left)) {
					if (sweepProgress > 0.1) {
						canvas.translate((int) ((getViewRect().right - getViewRect().left - currentLine.getWidth()) * sweepProgress), 0);
					}
				}

				//歌词描边
				if(config.isStrokeEnabled()) {
					canvas.drawText(text, x - config.getStrokeOffset(), baseline + config.getStrokeOffset(), getStrokePaint());
				}
				//默认歌词颜色
		        canvas.drawText(text, x, baseline, getTextPaint());

		        //根据进度截取部分替换颜色
		        canvas.save();
				// Only the right edge is pulled in, so the clip spans from x across the swept
				// fraction of the row width.
				sweepRect.right = sweepRect.left + currentLine.getWidth() * sweepProgress;
				canvas.clipRect(sweepRect);

				//替换颜色
				canvas.drawText(text, x, baseline, getSecondaryPaint());

				canvas.restore();
			} else {
				//歌词描边
				if(config.isStrokeEnabled()) {
					canvas.drawText(text, x - config.getStrokeOffset(), baseline + config.getStrokeOffset(), getStrokePaint());
				}
				//默认歌词颜色
		        canvas.drawText(text, x, baseline, getTextPaint());
			}
		} else {
			//歌词描边
			if(config.isStrokeEnabled()) {
				canvas.drawText(text, x - config.getStrokeOffset(), baseline + config.getStrokeOffset(), getStrokePaint());
			}
			//默认歌词颜色
	        canvas.drawText(text, x, baseline, getTextPaint());
		}
	}
}
