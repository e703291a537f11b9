/*
 * Breaks lyric units into lines no wider than the scaled width. toCharInfos first measures every
 * unit; when one is too wide, it splits that unit with LyricTextSplitter and then by character
 * count, and each piece keeps its source index. splitLines returns a single line if the summed
 * width fits. Otherwise it walks the pieces greedily, records each index that starts a new line,
 * and copies each range into its own LineInfo, all sharing one height and baseline.
 */
package com.zaltatro.framework.lyric4.split;

import android.graphics.Paint;

import com.zaltatro.framework.lyric4.util.LyricTextSplitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简单实现换行
 */
public class WrapLineSplitter implements LineSplitter {
    private int padding;

    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public LineInfo[] splitLines(String[] text, int width, Paint paint, float scale) {
        // Available width in pixels after scaling, truncated; for example, width 300 at scale 1.5
        // gives 450.
        int w = (int) (width * scale);
        CharInfo[] chars = toCharInfos(text, w, paint);
        float totalWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            totalWidth += chars[i].getWidth();
        }

        // 计算高度和基线
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float h = fontMetrics.bottom - fontMetrics.top;
        if (totalWidth <= w) { // 单行
            StringBuilder s = new StringBuilder();
            for (CharInfo charInfo : chars) {
                s.append(charInfo.getText());
            }
            String s2 = s.toString();
            LineInfo lineInfo = new LineInfo();
            lineInfo.setChars(chars);
            lineInfo.setText(s2);
            lineInfo.setHeight(h);
            lineInfo.setWidth(totalWidth);
            lineInfo.setPadding(padding);
            lineInfo.setBaseline(-(fontMetrics.bottom + fontMetrics.top) / 2f);
            return new LineInfo[]{lineInfo};
        } else { // 多行
            List<LineInfo> lines = new ArrayList<>();
            // len is the room left on the current line. A piece that does not fit starts a new
            // line, whose room is w minus that piece. Trace with w 100 and widths 40, 50, 30, 60:
            // the room goes to 60, then 10; the piece of 30 breaks at index 2 and leaves 70; then
            // the room drops to 10, so splitIndices is [2].
            float len = w;
            List<Integer> splitIndices = new ArrayList<>();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i].getWidth() > len) {
                    splitIndices.add(i);
                    len = w - chars[i].getWidth();
                    continue;
                } else {
                    len -= chars[i].getWidth();
                }
            }
            if (!splitIndices.isEmpty()) {
                // Recorded indices are all below chars.length, so the end of the array is appended
                // as the last line's end; the trace above gives [2, 4].
                if (splitIndices.get(splitIndices.size() - 1) != chars.length) {
                    splitIndices.add(chars.length);
                }
            }

            // Each line covers chars from the previous end up to splitIndices[i], exclusive; in
            // the trace that is units 0-1 and 2-3, both 90 wide.
            int lastI = 0;
            for (int i = 0; i < splitIndices.size(); i++) {
                StringBuilder lineText = new StringBuilder();
                float lineWidth = 0;
                int lineEnd = splitIndices.get(i);
                for (int j = lastI; j < lineEnd; j++) {
                    lineText.append(chars[j].getText());
                    lineWidth += chars[j].getWidth();
                }

                LineInfo lineInfo = new LineInfo();
                lineInfo.setChars(Arrays.copyOfRange(chars, lastI, lineEnd));
                lineInfo.setText(lineText.toString());
                lineInfo.setHeight(h);
                lineInfo.setWidth(lineWidth);
                lineInfo.setPadding(padding);
                lineInfo.setBaseline(-(fontMetrics.bottom + fontMetrics.top) / 2f);
                lines.add(lineInfo);
                lastI = lineEnd;
            }
            return lines.toArray(new LineInfo[lines.size()]);
        }
    }

    private CharInfo[] toCharInfos(String[] text, int width, Paint paint) {
        List<CharInfo> list = new ArrayList<>();
        float width2 = width;
        for (int i = 0;i < text.length;i++) {
            float w = paint.measureText(text[i]) + padding * 2;
            // Units that fit are kept whole; wider ones go through LyricTextSplitter first, and
            // every piece keeps index i of its source unit.
            if (w <= width2) {
                list.add(new CharInfo(text[i], i, w, text[i].length()));
            } else {
                String[] lrcArray = LyricTextSplitter.split(text[i]);
                for (int j = 0; j < lrcArray.length; j++) {
                    float ww = paint.measureText(lrcArray[j]) + padding * 2;
                    if (ww <= width2) {
                        list.add(new CharInfo(lrcArray[j], i, ww, lrcArray[j].length()));
                    } else {
                        // Splits into partCount = ceil(ww / width) parts of length / partCount characters each;
                        // for example, 10 characters at 2.5 times the width give partCount = 3 with 3, 3
                        // and 4 characters.
                        int partCount = 1;
                        double d = ww / width2;
                        int t = (int) Math.ceil(d);
                        if (t > 0) partCount = t;
                        int spaced = lrcArray[j].length() / partCount;
                        int partStart = 0;
                        for (int a = 0; a < partCount; a++) {
                            // 最后一段取到字符串末尾
                            String s = lrcArray[j].substring(partStart, partStart + spaced < lrcArray[j].length() && a < partCount - 1 ? partStart + spaced : lrcArray[j].length());
                            // Each part is measured again instead of dividing ww, so each part's
                            // width comes from its own glyphs.
                            float partWidth = paint.measureText(s) + padding * 2;
                            list.add(new CharInfo(s, i, partWidth, s.length()));
                            partStart += spaced;
                        }
                    }
                }

            }

        }

        return list.toArray(new CharInfo[list.size()]);
    }

}
