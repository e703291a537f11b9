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

    /**
     * The available width is scaled first; for example, width 300 with scale 0.9 gives 270, and
     * the fraction is truncated.
     */
    @Override
    public LineInfo[] splitLines(String[] text, int width, Paint paint, float scale) {
        int w = (int) (width * scale);
        CharInfo[] chars = toCharInfos(text, w, paint);
        float t = 0;
        for (int i = 0; i < chars.length; i++) {
            t += chars[i].getWidth();
        }

        // 计算高度和基线
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float h = fontMetrics.bottom - fontMetrics.top;
        // When every piece fits, the result is the same single line that SimpleLineSplitter would
        // build.
        if (t <= w) { // 单行
            StringBuilder s = new StringBuilder();
            for (CharInfo charInfo : chars) {
                s.append(charInfo.getText());
            }
            String s2 = s.toString();
            LineInfo lineInfo = new LineInfo();
            lineInfo.setChars(chars);
            lineInfo.setText(s2);
            lineInfo.setHeight(h);
            lineInfo.setWidth(t);
            lineInfo.setPadding(padding);
            lineInfo.setBaseline(-(fontMetrics.bottom + fontMetrics.top) / 2f);
            return new LineInfo[]{lineInfo};
        } else { // 多行
            List<LineInfo> lines = new ArrayList<>();
            float len = w;
            List<Integer> splitIndices = new ArrayList<>();
            // Greedy fill: a piece that does not fit in the space left starts a new line, and the
            // space left is reset to w minus that piece.
            for (int i = 0; i < chars.length; i++) {
                if (chars[i].getWidth() > len) {
                    splitIndices.add(i);
                    // Because continue restarts the loop, the piece that caused the break is
                    // already counted against the new line.
                    len = w - chars[i].getWidth();
                    continue;
                } else {
                    len -= chars[i].getWidth();
                }
            }
            // Closes the last line at chars.length so that the pieces after the last break are
            // emitted.
            if (!splitIndices.isEmpty()) {
                if (splitIndices.get(splitIndices.size() - 1) != chars.length) {
                    splitIndices.add(chars.length);
                }
            }

            int lastI = 0;
            // Each range from lastI to splitIndices[i] becomes one line, and the first line starts
            // at piece 0.
            for (int i = 0; i < splitIndices.size(); i++) {
                StringBuilder s1 = new StringBuilder();
                float l = 0;
                int t2 = splitIndices.get(i);
                for (int i2 = lastI; i2 < t2; i2++) {
                    s1.append(chars[i2].getText());
                    l += chars[i2].getWidth();
                }

                LineInfo lineInfo1 = new LineInfo();
                lineInfo1.setChars(Arrays.copyOfRange(chars, lastI, t2));
                lineInfo1.setText(s1.toString());
                lineInfo1.setHeight(h);
                lineInfo1.setWidth(l);
                lineInfo1.setPadding(padding);
                lineInfo1.setBaseline(-(fontMetrics.bottom + fontMetrics.top) / 2f);
                lines.add(lineInfo1);
                lastI = t2;
            }
            return lines.toArray(new LineInfo[lines.size()]);
        }
    }

    private CharInfo[] toCharInfos(String[] text, int width, Paint paint) {
        List<CharInfo> list = new ArrayList<>();
        float width2 = width;
        for (int i = 0;i < text.length;i++) {
            float w = paint.measureText(text[i]) + padding * 2;
            // A piece wider than the line is split first into smaller text units, and only then by
            // characters.
            if (w <= width2) {
                list.add(new CharInfo(text[i], i, w, text[i].length()));
            } else {
                String[] lrcArray = LyricTextSplitter.split(text[i]);
                for (int j = 0; j < lrcArray.length; j++) {
                    float ww = paint.measureText(lrcArray[j]) + padding * 2;
                    if (ww <= width2) {
                        list.add(new CharInfo(lrcArray[j], i, ww, lrcArray[j].length()));
                    } else {
                        // Splits into z = ceil(ww / width) parts of length / z characters each;
                        // for example, 10 characters at 2.5 times the width give z = 3 with 3, 3
                        // and 4 characters.
                        int z = 1;
                        double d = ww / width2;
                        int t = (int) Math.ceil(d);
                        if (t > 0) z = t;
                        int spaced = lrcArray[j].length() / z;
                        int t3 = 0;
                        for (int a = 0; a < z; a++) {
                            // 最后一段取到字符串末尾
                            String s = lrcArray[j].substring(t3, t3 + spaced < lrcArray[j].length() && a < z - 1 ? t3 + spaced : lrcArray[j].length());
                            float w2 = paint.measureText(s) + padding * 2;
                            list.add(new CharInfo(s, i, w2, s.length()));
                            t3 += spaced;
                        }
                    }
                }

            }

        }

        return list.toArray(new CharInfo[list.size()]);
    }

}
