/*
 * Single-row lyric item. measure splits texts with a SimpleLineSplitter at scale 1 and keeps only
 * the first row. draw aligns that row, and when it is wider than the view, clips it and lets
 * drawText scroll it sideways by getProgress. getProgress is nonzero only for progressive items
 * and is derived from the style's highlight index, percent and total count. Subclasses override
 * drawText to add colouring.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.LineInfo;
import com.zaltatro.framework.lyric4.split.LineSplitter;
import com.zaltatro.framework.lyric4.split.SimpleLineSplitter;

/**
 * 双行(动态)原始歌词项
 */
public class TranslationLyricItem extends LyricItem {
	protected LineSplitter splitter = new SimpleLineSplitter(); // 该歌词行的分割器
	protected int lineIndex; // 该歌词行的行标
	/**
	 * Set only by the five-argument constructor. The four-argument one leaves it false, which
	 * keeps getProgress at 0.
	 */
	protected boolean isProgressive; // 该歌词项对应的歌词行是否是逐字行

	protected LineInfo currentLine;

	public TranslationLyricItem(Context context, String[] texts, LyricStyle config, int line) {
		super(context, texts, config);
		this.lineIndex = line;
	}

	public TranslationLyricItem(Context context, String[] texts, LyricStyle config, int line, boolean isProgressive) {
		super(context, texts, config);
		this.isProgressive = isProgressive;
		this.lineIndex = line;
	}

	@Override
	public void measure(int parentWidth, int parentHeight) {
		int textWidth = parentWidth - getPaddingLeft() - getPaddingRight();
		LineInfo[] lines = splitter.splitLines(texts, textWidth, getTextPaint(), 1);
		// Only the first split row is kept and drawn by this class.
		currentLine = lines[0];
		setMeasuredSize(parentWidth, (int) currentLine.getHeight() + getPaddingTop() + getPaddingBottom());
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
	}

	@Override
	public void draw(Canvas canvas) {
		float baseline = bounds.centerY() + currentLine.getBaseline();
		float x;
		switch (getAlignment()) {
			case 0:
				// An overflowing row starts at the left edge even under centre or right alignment,
				// so its start is visible before any scrolling.
				if (currentLine.getWidth() > (getViewRect().right - getViewRect().left)) {
					x = getViewRect().left;
				} else {
					// 居中
					x = getViewRect().left + (getViewRect().right - getViewRect().left - currentLine.getWidth()) / 2;
				}
				break;
			case 1:
				x = getViewRect().left;
				break;
			case 2:
				if (currentLine.getWidth() > (getViewRect().right - getViewRect().left)) {
					x = getViewRect().left;
				} else {
					// 居右
					x = getViewRect().right - currentLine.getWidth();
				}

				break;
			default:
				x = getViewRect().left;
				break;
		}

		// 超出界面宽度,裁剪(有跑马灯效果)
		if (currentLine.getWidth() > (getViewRect().right - getViewRect().left)) {
			canvas.save();
			canvas.clipRect(getClipRect());
			drawText(canvas, currentLine.getText(), x, baseline, getTextPaint());
			canvas.restore();
		} else {
			drawText(canvas, currentLine.getText(), x, baseline, getTextPaint());
		}
	}

	protected void drawText(Canvas canvas, String text, float x, float baseline, Paint paint) {
		if (currentLine.getWidth() > (getViewRect().right - getViewRect().left)) {
			// Scrolling waits until progress passes 0.1, then shifts by the overflow times the
			// progress. For example, a 600-wide row in a 400-wide view at 0.5 moves the text 100
			// px left.
			if (getProgress() > 0.1) {
				canvas.translate((int) ((getViewRect().right - getViewRect().left - currentLine.getWidth()) * getProgress()), 0);
			}
		}

		if(config.isStrokeEnabled()) {
			canvas.drawText(text, x - config.getStrokeOffset(), baseline + config.getStrokeOffset(), getStrokePaint());
		}
		canvas.drawText(text, x, baseline, getTextPaint());
	}

	protected float getProgress() {
		float ration = 0;
		if (isProgressive) {
			// For example, index 3 at 50 percent with a total of 10 gives 0.35. The result is then
			// clamped to the range 0 to 1.
			float progressive = (getConfig().getHighlightIndex() + (1.0f * getConfig().getHighlightPercent() / 100)) / getConfig().getTotalCount();
			ration = progressive < 0 ? 0 : progressive;
			ration = ration > 1 ? 1 : ration;
		}
		return ration;
	}
}
