/*
 * Builds exactly one line from all units and ignores the width and scale arguments, so nothing
 * wraps. Each unit is measured with the paint and widened by the padding on both sides.
 */
package com.zaltatro.framework.lyric4.split;

import android.graphics.Paint;

/**
 * 简单的行数据拆分, 只有padding
 */
public class SimpleLineSplitter implements LineSplitter{

    private int padding;

    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public LineInfo[] splitLines(String[] text, int width, Paint paint, float scale) {
        CharInfo[] chars = toCharInfos(text, paint);
        float w = 0;
        for (int i = 0; i < chars.length; i++) {
            w += chars[i].getWidth();
        }
        StringBuilder sb = new StringBuilder();
        for (String s : text){
            sb.append(s);
        }
        String s = sb.toString();

        // 计算高度和基线
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Worked example: top -30 and bottom 8 give height 38, and the baseline sits -(8 - 30) / 2
        // = 11 below the box centre.
        float h = fontMetrics.bottom - fontMetrics.top;
        LineInfo lineInfo = new LineInfo();
        lineInfo.setChars(chars);
        lineInfo.setText(s);
        lineInfo.setHeight(h);
        lineInfo.setWidth(w);
        lineInfo.setPadding(padding);
        lineInfo.setBaseline(-(fontMetrics.bottom + fontMetrics.top) / 2f);
        return new LineInfo[]{lineInfo};
    }

    private CharInfo[] toCharInfos(String[] text, Paint paint) {
        CharInfo[] charInfos = new CharInfo[text.length];
        for (int i = 0;i < text.length;i++) {
            // The width adds the padding twice, so a measured 20 with padding 5 gives 30; index is
            // the unit's position in text.
            charInfos[i] = new CharInfo(text[i], i, paint.measureText(text[i]) + padding * 2, text[i].length());
        }
        return charInfos;
    }
}
