/*
 * Highlights a wrapped lyric item character by character across its rows while the style's current
 * line equals lineType. updateHighlightPosition maps the style's highlight onto this item's
 * flattened character positions. drawLine compares that position with the row's [start, end)
 * range. Earlier rows stay normal, passed rows turn fully secondary, and the row holding the
 * position is clipped to its swept width.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.CharInfo;
import com.zaltatro.framework.lyric4.split.LineInfo;

/**
 * 可以逐行高亮的歌词项(动态歌词)
 *
 */
public class LineLyricItemAlt extends MultiTranslationLyricItem {

	public LineLyricItemAlt(Context context, String[] texts, LyricStyle config, int line) {
		super(context, texts, config, line);
	}

	@Override
	protected void drawLine(Canvas canvas, LineInfo line, String text, float x, float y, Paint paint, int start, int end, RectF rect) {
		this.highlighted = getConfig().getCurrentLine() == lineType;

		if(config.isStrokeEnabled()) {
			canvas.drawText(text, x - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
		}

		if (highlighted) {
			updateHighlightPosition();
			if (highlightIndex < start) {// 该行未达到高亮状态
				canvas.drawText(text, x, y, getTextPaint());
			} else if (highlightIndex < end) {// 该行已逐字扫过的部分高亮
				int index = highlightIndex - start;

				float totalProgress = 0;
				//取所有逐字行的相对进度
				float align = 0.0f;
				
				// Sums the widths before index and highlightPercent of the width at index. For
				// example, widths 10 and 10 with index 1 at 40 percent give 14, then divide by the
				// row width.
				for (int i = 0; i <= index; i++) {
					if (i < index) {
						totalProgress += line.getChars()[i].getWidth();
					} else {
						totalProgress += line.getChars()[i].getWidth() * highlightPercent / 100;
					}
				}

				align = totalProgress / line.getWidth();

				if (align > 0) {
			        canvas.drawText(text, x, y, getTextPaint());

			        canvas.save();
					// rect and lineRect are the row rectangle that draw filled in just before this
					// call. Narrowing its right edge only affects this row, because draw refills
					// it for the next one.
					lineRect.right = lineRect.left + line.getWidth() * align;
					canvas.clipRect(lineRect);
					
					canvas.drawText(text, x, y, getSecondaryPaint());
					
					canvas.restore();
				} else {
					canvas.drawText(text, x, y, getTextPaint());
				}

			} else {//该行已全部扫过效果 , 则该行整行高亮效果
				canvas.drawText(text, x, y, getSecondaryPaint());
			}
		} else {
			canvas.drawText(text, x, y, getTextPaint());
		}
	}
	
	//多行歌词中逐字绘制，预处理alpha值
	private void updateHighlightPosition() {
		//只有一行时直接取配置值即可
		if (lines.length == 1) {
			highlightIndex = getConfig().getHighlightIndex();
			highlightPercent = getConfig().getHighlightPercent();
		} else {
			int count = 0;
			int index = 0;
			// Characters whose index is below the style's highlight index advance index, and those
			// equal to it raise count. The break only leaves the current row, so later rows are
			// still scanned.
			for (LineInfo line : lines) {
				for (CharInfo info : line.getChars()) {						
					if (info.getIndex() < getConfig().getHighlightIndex()) {
						index ++;
					} else if (info.getIndex() == getConfig().getHighlightIndex()) {
						count ++;
					} else if (info.getIndex() > getConfig().getHighlightIndex()) {
						break;
					}
				}
			}
			//如果高亮索引对应的字恰好只有一个，那么可以直接确定索引和百分比
			if (count == 1) {
				highlightIndex = index;
				highlightPercent = getConfig().getHighlightPercent();
			} else {//多行中由于隐藏的字的存在索引和百分比不能简单确定，需要根据配置值进行计算
				int highlighted = getConfig().getHighlightPercent() * count / 100;
				highlightIndex = index + highlighted;
				highlightPercent = 100;
			}
		}
	}
}
