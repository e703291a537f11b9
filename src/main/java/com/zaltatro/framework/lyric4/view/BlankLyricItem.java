/*
 * Draws one centred message in place of a lyric line, with an optional offset stroke copy drawn
 * first. The constructor fixes the text, the paint and the cached text width. measure reserves the
 * height of two text rows plus line spacing and padding, while draw centres the single message on
 * the vertical centre of bounds.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.util.DensityUtil;

/**
 * 提示用户暂不支此功能
 *
 */
public class BlankLyricItem extends LyricItem {
	private String tipText = "抱歉，该歌词不支持双行模式";
	private float tipTextWidth = 0;
	private Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetrics fontMetrics;
	
	public BlankLyricItem(Context context, LyricStyle config) {
		super(context, null, config);
		//如果支持自定义文字则使用自定义
		if (!TextUtils.isEmpty(config.getFontName())) {
			// A non-empty value from getFontName() replaces the default message text.
			tipText = config.getFontName();
		}
		
		tipPaint.setTextSize(DensityUtil.dpToPx(this.context, 16));
		tipPaint.setColor(this.config.getNormalColor());
		tipPaint.setTypeface(this.config.getTypeface());
		fontMetrics = tipPaint.getFontMetrics();
		tipTextWidth = tipPaint.measureText(tipText);
	}

	@Override
	public void measure(int parentWidth, int parentHeight) {
		Paint.FontMetrics fontMetrics = tipPaint.getFontMetrics();
		// For example, a text height of 20, line spacing of 10 and no padding give (20 + 10) * 2 =
		// 60.
		setMeasuredSize(parentWidth, (int) ((fontMetrics.bottom - fontMetrics.top + getConfig().getLineSpacing()) * 2 
				+ getPaddingTop() + getPaddingBottom()));
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
	}

	@Override
	public void draw(Canvas canvas) {
		float baseline = bounds.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
		float x = getViewRect().left + (getViewRect().right - getViewRect().left - tipTextWidth) / 2;
		if(config.isStrokeEnabled()){
			tipPaint.setStyle(Paint.Style.STROKE);
			tipPaint.setStrokeWidth(1);
			tipPaint.setFakeBoldText(true);
			tipPaint.setColor(config.getStrokeColor());
			canvas.drawText(tipText, x - config.getStrokeOffset(), baseline + config.getStrokeOffset(), tipPaint);
		}
		// The stroke pass leaves stroke style, fake bold and stroke colour on the shared paint, so
		// each is reset here before the fill pass.
		tipPaint.setStyle(Paint.Style.FILL);
		tipPaint.setStrokeWidth(0);
		tipPaint.setFakeBoldText(false);
		tipPaint.setColor(config.getNormalColor());
		canvas.drawText(tipText, x, baseline, tipPaint);
	}
}
