/*
 * Checks how WrapLineSplitter packs the pieces of a row into lines, given a Paint, a line width
 * and a scale factor. Pieces that fit are joined into one line. Pieces wrap greedily once the
 * scaled width would be passed. A single piece wider than the line is cut into parts. Every
 * LineInfo keeps the index of the piece its text came from.
 */
package com.zaltatro.framework.lyric4.split;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's paint measures a text as one unit per character.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapLineSplitterTest {
    private final Paint paint = new Paint();

    /**
     * Collects the text of each line so a whole wrap result can be compared with one array
     * assertion.
     */
    private static String[] texts(LineInfo[] lines) {
        String[] texts = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            texts[i] = lines[i].getText();
        }
        return texts;
    }

    @Test
    public void rowThatFitsStaysOneLine() {
        WrapLineSplitter splitter = new WrapLineSplitter();
        splitter.setPadding(1);
        // With padding 1 each two-character piece costs 1 + 2 + 1 = 4, and the two pieces total 8,
        // which fits in the width of 10.
        LineInfo[] lines = splitter.splitLines(new String[]{"ab", "cd"}, 10, paint, 1f);

        assertEquals(1, lines.length);
        assertEquals("abcd", lines[0].getText());
        // each piece is padded on both sides
        assertEquals(8f, lines[0].getWidth(), 0f);
    }

    @Test
    public void piecesWrapGreedilyWithinTheScaledWidth() {
        // A scale of 0.5 makes the limit 5: ab and cde fill it exactly at 5, so f, which would
        // make 6, starts a new line.
        LineInfo[] lines = new WrapLineSplitter().splitLines(new String[]{"ab", "cde", "f"}, 10, paint, 0.5f);

        assertArrayEquals(new String[]{"abcde", "f"}, texts(lines));
        assertEquals(5f, lines[0].getWidth(), 0f);
        // The chars of a line hold one entry per piece, not per character, so abcde has two
        // entries and f keeps piece index 2.
        assertEquals(2, lines[0].getChars().length);
        assertEquals(2, lines[1].getChars()[0].getIndex());
    }

    @Test
    public void wordWiderThanTheLineIsCutIntoParts() {
        // Cut at width 4, the ten characters come out as parts of 3, 3 and 4 characters.
        LineInfo[] lines = new WrapLineSplitter().splitLines(new String[]{"abcdefghij"}, 4, paint, 1f);

        assertArrayEquals(new String[]{"abc", "def", "ghij"}, texts(lines));
        // all parts keep the index of the piece they came from
        assertEquals(0, lines[2].getChars()[0].getIndex());
    }
}
