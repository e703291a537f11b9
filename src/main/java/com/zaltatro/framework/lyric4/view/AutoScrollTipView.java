/*
 * Draws a fixed two-line tip, centred horizontally near the bottom of its rect, while also acting
 * as a blank spacer item. The constructor styles the paint from the LyricStyle and caches the font
 * metrics and each line's width. After that, measure and draw only do arithmetic on cached values.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.util.DensityUtil;

/**
 * 提示用户暂不支此功能
 *
 */
public class AutoScrollTipView extends BlankItem {
	private String[] tipLines = {
			"抱歉，该歌词暂不支持自动滚动",
			"------------------------"
	};
	private Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float []lineWidths = new float[tipLines.length];
	private int topPadding = 10;
	private int bottomPadding = 30;
	private Paint.FontMetrics fontMetrics;
	private LyricStyle style;
	
	public AutoScrollTipView(Context context, int id, LyricStyle style) {
		super(context, id);
		this.style = style;
		// These density-based values replace the field defaults before any measure call runs.
		topPadding = DensityUtil.dpToPx(context, 10);
		bottomPadding = DensityUtil.dpToPx(context, 30);
		
		tipPaint.setTextSize(DensityUtil.dpToPx(this.context, 16));
		tipPaint.setColor(style.getNormalColor());
		tipPaint.setTypeface(style.getTypeface());
		fontMetrics = tipPaint.getFontMetrics();
		for (int i = 0; i < tipLines.length; i++) {
			lineWidths[i] = tipPaint.measureText(tipLines[i]);
		}
	}

	@Override
	public void measure(int parentWidth, int parentHeight) {
		int top = parentHeight / 2 - offsetY;
		float tipHeight = fontMetrics.bottom - fontMetrics.top + topPadding + bottomPadding + DensityUtil.dpToPx(context, 2) - offsetY;
		// The larger height wins, so the item reaches down to about the parent's middle but is
		// never shorter than the tip block. For example, a parent height of 1000 with offsetY 0
		// gives 500.
		if (top > tipHeight) {
			setMeasuredSize(parentWidth, top);
		} else {
			setMeasuredSize(parentWidth, (int) tipHeight);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		//画底部提示
		float bottom = getTipY();
		float top;
		for (int i = 0; i < tipLines.length; i++) {
			top = (fontMetrics.bottom - fontMetrics.top) / 2 + bottom - fontMetrics.bottom;
			float left = getViewRect().left + (getViewRect().right - getViewRect().left - lineWidths[i]) / 2;
			canvas.drawText(tipLines[i], left, top, tipPaint);
			// Each next line's baseline moves down by half the text height, minus the descent,
			// plus topPadding.
			bottom += (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + topPadding;
		}
	}

	private int getTipY() {
		return getViewRect().bottom - bottomPadding;
	}
}
