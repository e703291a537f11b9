package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.util.DensityUtil;

public class SingleLineItem extends BlankItem {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LyricStyle config;
    private Paint.FontMetrics metrics;
    private float textHeight;
    private float textWidth;
    private boolean visible = true;
    private String text;

    public SingleLineItem(Context context, int y, String text, LyricStyle config) {
        super(context, y);
        this.text = text;
        this.config = config;
        textPaint.setTextSize(config.getDefaultTextSize());
        textPaint.setColor(this.config.getAccentColor());
        textPaint.setTypeface(config.getTypeface());

        metrics = textPaint.getFontMetrics();
        textWidth = textPaint.measureText(text);
        textHeight = metrics.bottom - metrics.top;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (visible) {
            // Puts the centre of the glyph box on getBaselineY: adds half the font height and
            // subtracts bottom.
            float baseLineY = getBaselineY() + (metrics.bottom - metrics.top) / 2f - metrics.bottom;
            // Centred when it fits; text wider than the content starts at the left edge and
            // overflows to the right.
            float left = textWidth > getContentBounds().right - getContentBounds().left ? getContentBounds().left :
                    getContentBounds().left + (getContentBounds().right - getContentBounds().left - textWidth) / 2f;
            canvas.drawText(text, left, baseLineY, textPaint);
        }
    }

    @Override
    public boolean isYWithinBounds(float x, float y) {
        if (visible) {
            // Strict bounds: with getBaselineY 680 and textHeight 38, only 661 < y < 699 counts as
            // a hit.
            float textTop = getBaselineY() - textHeight / 2f;
            float textBottom = getBaselineY() + textHeight / 2f;
            return y > textTop && y < textBottom;
        }
        return false;
    }

    // 内容区底部向上 40dp 的 y 坐标
    private int getBaselineY() {
        return getContentBounds().bottom - DensityUtil.dpToPx(getContext(), 40);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
