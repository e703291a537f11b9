/*
 * Base item for a lyric that may wrap onto several rows. measure splits texts into LineInfo rows
 * at the padded width and sums their heights plus the gaps between them. draw walks the rows top
 * to bottom, aligns each row, fills the shared lineRect and works out the row's [charStart,
 * charEnd) range in the flattened characters. It then calls drawLine only for rows that
 * isLineVisible accepts. Subclasses override drawLine for colouring, and measure must run before
 * draw or getContentHeight reads lines.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.LineInfo;
import com.zaltatro.framework.lyric4.split.LineSplitter;
import com.zaltatro.framework.lyric4.split.WrapLineSplitter;

/**
 * 双行动态歌词某一行的歌词项
 *
 */
public class MultiTranslationLyricItem extends LyricItem {
	protected LineSplitter splitter; // 该歌词行的分割器
	protected LineInfo []lines; // 分割出来的行列表
	protected int lineType;//该歌词项对应的行

	//行与行之间的间隙
	protected int lineGap;
	/**
	 * Reused for every row in draw and passed to drawLine as that row's rectangle.
	 */
	protected RectF lineRect = new RectF();

	public MultiTranslationLyricItem(Context context, String[] texts, LyricStyle config, int lineType) {
		super(context, texts, config);
		this.lineType = lineType;
		splitter = new WrapLineSplitter();
	}
	
	public void setLineGap(int lineGap) {
		this.lineGap = lineGap;
	}

	@Override
	public void measure(int parentWidth, int parentHeight) {
		int textWidth = parentWidth - getPaddingLeft() - getPaddingRight();
		lines = splitter.splitLines(texts, textWidth, getTextPaint(), config.getTextScale());
		//计算总体高度
		int textHeight = 0;
		for (int i = 0; i < lines.length; i++) {
			textHeight += lines[i].getHeight();
		}

		// Gaps sit only between rows, hence lines.length - 1. For example, two rows of 40 with a
		// gap of 8 and no padding give 88.
		setMeasuredSize(parentWidth, textHeight + lineGap * (lines.length - 1) + getPaddingTop() +  getPaddingBottom());
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
	}

	@Override
	public void draw(Canvas canvas) {
		float lineOffset = 0;
		int charStart = 0;
		int charEnd = 0;
		float y = 0;

		for (int i = 0; i < lines.length; i++) {
			// center is the running offset plus half this row's height. The baseline adds the
			// row's baseline to bounds.top, and the next offset moves past the lower half and the
			// gap.
			float center = lineOffset + lines[i].getHeight() / 2;
			float baseline = bounds.top + center + lines[i].getBaseline();// baseLine
			lineOffset = center + (lines[i].getHeight() / 2 + lineGap);// 叠加行间距

			float x = 0;
			switch (getAlignment()) {
				case 1:
					// 居左
					x = getViewRect().left;
					break;
				case 0:
					// 居中
					x = getViewRect().left + (getViewRect().right - getViewRect().left - lines[i].getWidth()) / 2;
					break;
				case 2:
					// 居右
					x = getViewRect().right - lines[i].getWidth();
					break;
				default:
					// Alignment codes other than 0, 1 and 2 fall back to the left edge.
					x = getViewRect().left;
					break;
			}
			
			lineRect.left = x;
			lineRect.top = getViewRect().top + y;
			lineRect.right = lineRect.left + lines[i].getWidth();
			lineRect.bottom = lineRect.top + lines[i].getHeight();
			y = y + lines[i].getHeight() + lineGap;
			
			// For example, rows of 5 and 3 characters get ranges [0,5) and [5,8), which matches
			// the flattened highlight positions that subclasses compare against.
			charStart = charEnd;
			charEnd = charStart + lines[i].getChars().length;
			//判断是否可见以优化绘制性能
			if (isLineVisible(lineRect)) {
				drawLine(canvas, lines[i], lines[i].getText(), x, baseline, getTextPaint(), charStart, charEnd, lineRect);
			}
		}
	}

	protected void drawLine(Canvas canvas, LineInfo line, String text, float x, float y, Paint paint, int start, int end, RectF rect) {
		if(config.isStrokeEnabled()) {
			canvas.drawText(text, x - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
		}
		canvas.drawText(text, x, y, getTextPaint());
	}
	
	@Override
	public int getContentHeight() {
		if (lines.length > 0) {
			// Reports only the first row's height plus padding, not the whole wrapped block.
			return (int) lines[0].getHeight() + getPaddingTop() +  getPaddingBottom();
		}
		
		return super.getContentHeight();
	}

	/**
	 * 判断歌词行是否可见
	 * @param lineRect 歌词行的矩形区域
	 * @return true-可见，false-不可见
	 */
	private boolean isLineVisible(RectF lineRect) {
		//判断上下限是否已给出，未给出时认为可见
		if (getTopLimit() == -1 || getBottomLimit() == -1)
			return true;
		
		// Without shadow, a row counts when its top lies within the limits, even if its bottom
		// runs past them. With shadow, the whole row must fit between the limits.
		if (!config.isShadowEnabled()) {
			return getTopLimit() <= lineRect.bottom && lineRect.top <= getBottomLimit() && lineRect.top >= getTopLimit();
		}
		
		return lineRect.bottom <= getBottomLimit() && lineRect.top >= getTopLimit();
	}
}
