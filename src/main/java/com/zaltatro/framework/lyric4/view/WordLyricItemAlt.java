/*
 * Draws a wrapped lyric character by character, so the character being sung can grow and fill with
 * colour. It swaps in a WrapLineSplitter with padding 0. While the style's current line equals
 * lineType, updateHighlightPosition maps the style's highlight onto this item's flattened
 * characters, and drawLine compares that position with the row's [start, end) range. Rows before
 * it draw in the normal colour and rows past it in the highlight colour. In the active row,
 * finished characters are highlighted and later ones normal, while the current one is enlarged by
 * a triangle wave and colour-filled up to its percent through a clip.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.CharInfo;
import com.zaltatro.framework.lyric4.split.LineInfo;
import com.zaltatro.framework.lyric4.split.WrapLineSplitter;

/**
 * 可以逐词高亮的歌词项(动态歌词)
 *
 */
public class WordLyricItemAlt extends MultiTranslationLyricItem {

	public WordLyricItemAlt(Context context, String[] texts, LyricStyle config, int lineType) {
		super(context, texts, config, lineType);
		// Replaces the splitter the parent constructor created, before any measure splits the
		// text.
		WrapLineSplitter splitter = new WrapLineSplitter();
		splitter.setPadding(0);
		this.splitter = splitter;
	}

	@Override
	protected void drawLine(Canvas canvas, LineInfo line, String text, float x, float y, Paint paint, int start, int end, RectF rect) {
		this.highlighted = getConfig().getCurrentLine() == lineType;
		// Running x offset inside the row, advanced by each character's split width so every glyph
		// keeps its laid-out slot.
		float charX = 0;
		if (highlighted) {
			updateHighlightPosition();
			if (highlightIndex < start) {//该行未达到高亮状态
				// Every branch resets colour, alpha and size on the passed paint, because the
				// in-progress character leaves it enlarged and recoloured.
				paint.setColor(getConfig().getNormalColor());
				paint.setAlpha(getAlpha());
				paint.setTextSize(getConfig().getTextSize());
				for (int i = 0; i < line.getChars().length; i++) {
					if(config.isStrokeEnabled()) {
						// The stroke copy is drawn first, shifted left and down by strokeOffset,
						// so the fill lands on top of it.
						canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
					}
					canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding(), y, paint);
					charX += line.getChars()[i].getWidth();
				}
			} else if (highlightIndex < end) {//高亮进行中
				// Position within this row. For example, start 5 and highlightIndex 7 select the
				// row's third character.
				int index = highlightIndex - start;
				float charProgress = 1.0f * highlightPercent / 100;
				for (int i = 0; i < line.getChars().length; i++) {
					if (i < index) {//该字已高亮
						if(config.isStrokeEnabled()) {
							canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
						}
						paint.setColor(getConfig().getHighlightColor());
						paint.setAlpha(getAlpha());
						paint.setTextSize(getConfig().getTextSize());
						canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding(), y, paint);
					} else if (i == index) {//该字高亮进行中
						// The size peaks at 1.3 times the text size at 50 percent and returns to 1
						// times at 0 and 100 percent.
						paint.setTextSize(getConfig().getTextSize() * getHighlightScale(charProgress));

						float textWidth = paint.measureText(line.getChars()[i].getText());
						// Half the extra width centres the larger glyph over its original slot.
						// movedY reuses it so the rect grows by the same amount vertically.
						float movedX = (textWidth - line.getChars()[i].getWidth()) / 2;
						float movedY = movedX;

						RectF charRect = new RectF();
						charRect.left = x + charX - movedX;
						charRect.right = charRect.left + textWidth;
						charRect.top = rect.top - movedY;
						charRect.bottom = rect.bottom + movedY;

						Paint.FontMetrics textFontMetrics = paint.getFontMetrics();
						float left = charRect.left;
						// Centres the scaled glyph box vertically inside charRect using the scaled
						// font metrics.
						float baseline = charRect.top + (charRect.bottom - charRect.top) / 2 + (textFontMetrics.bottom - textFontMetrics.top) / 2 - textFontMetrics.bottom;

						if(config.isStrokeEnabled()) {
							Paint strokePaint = getStrokePaint();
							strokePaint.setTextSize(getConfig().getTextSize() * getHighlightScale(charProgress));
							canvas.drawText(line.getChars()[i].getText(), left - config.getStrokeOffset(), baseline + config.getStrokeOffset(), strokePaint);
						}

						//非高亮部分
						paint.setColor(getConfig().getNormalColor());
						paint.setAlpha(getAlpha());
						canvas.drawText(line.getChars()[i].getText(), left, baseline, paint);

						//根据进度截取高亮部分
						canvas.save();
						// For example, textWidth 52 and charProgress 0.5 keep 26 px from the left edge.
						charRect.right = charRect.left + textWidth * charProgress;
						canvas.clipRect(charRect);
						//高亮部分绘制
						paint.setColor(getConfig().getHighlightColor());
						paint.setAlpha(getAlpha());

						canvas.drawText(line.getChars()[i].getText(), left, baseline, paint);
						//恢复画布
						canvas.restore();
					} else if (i > index) {//该字尚未高亮到
						if(config.isStrokeEnabled()) {
							canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
						}
						paint.setColor(getConfig().getNormalColor());
						paint.setAlpha(getAlpha());
						paint.setTextSize(getConfig().getTextSize());
						canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding(), y, paint);
					}
					//记录下个字的高亮起点
					charX += line.getChars()[i].getWidth();
				}
			} else {//高亮已结束
				paint.setColor(getConfig().getHighlightColor());
				paint.setAlpha(getAlpha());
				paint.setTextSize(getConfig().getTextSize());
				for (int i = 0; i < line.getChars().length; i++) {
					if(config.isStrokeEnabled()) {
						canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
					}
					canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding(), y, paint);
					charX += line.getChars()[i].getWidth();
				}
				// Only colour and alpha are reset here, since the text size was already set to
				// normal for this branch.
				paint.setColor(getConfig().getNormalColor());
				paint.setAlpha(getAlpha());
			}
		} else {//该行并未高亮
			paint.setColor(getConfig().getNormalColor());
			paint.setAlpha(getAlpha());
			paint.setTextSize(getConfig().getTextSize());
			for (int i = 0; i < line.getChars().length; i++) {
				if(config.isStrokeEnabled()) {
					canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
				}
				canvas.drawText(line.getChars()[i].getText(), x + charX + line.getPadding(), y, paint);
				charX += line.getChars()[i].getWidth();
			}
		}
	}

	/**
	 * For example, progress 0.25 gives a wave of 0.5 and a scale of 1.15.
	 */
	private float getHighlightScale(float progress) {
		float size = getTriangleWave(progress);
		return 1 + size * 0.3f;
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
			// Characters below the style's highlight index advance index, and those equal to it
			// raise count. The break only ends the current row, so every row is still scanned.
			for (LineInfo line : lines) {
				for (CharInfo info : line.getChars()) {
					if (info.getIndex() < getConfig().getHighlightIndex()) {
						index++;
					} else if (info.getIndex() == getConfig().getHighlightIndex()) {
						count++;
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
				// For example, 3 matches at 70 percent give 210 / 100 = 2, so highlightIndex
				// becomes index + 2. That character is then drawn fully filled at normal size,
				// because a wave at progress 1 is 0.
				int highlighted = getConfig().getHighlightPercent() * count / 100;
				highlightIndex = index + highlighted;
				highlightPercent = 100;
			}
		}
	}

	/**
	 * Rises linearly from 0 at x = 0 to 1 at 0.5, then falls back to 0 at x = 1. For example, 0.8
	 * gives 0.4.
	 */
	private float getTriangleWave(float x) {
		if (x <= 0.5) {
			return x * 2;
		} else if (x > 0.5) {
			return (1 - x) * 2;
		}
		if (x > 1) {
			x = 1;
		}

		if (x < 0) {
			x = 0;
		}
		return x;
	}
}
