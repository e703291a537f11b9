/*
 * Walks the text one code point at a time, so surrogate pairs stay whole, and builds the current
 * run of other characters in a buffer. Whitespace closes the word it follows, or joins the
 * previous unit when no word is open. A wide character first closes any open word and then becomes
 * a unit of its own. Every other character extends the word.
 */
package com.zaltatro.framework.lyric4.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a lyric text into the units that are highlighted one by one: each CJK character (or
 * CJK punctuation mark) on its own, and each run of other characters as one word that keeps the
 * spaces after it. Joining the units gives the text back.
 */
public class LyricTextSplitter {

    public static String[] split(String text) {
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        List<String> units = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = text.substring(i, i + Character.charCount(cp));
            i += ch.length();
            if (Character.isWhitespace(cp)) {
                // Whitespace with no open word, such as a repeated space or a space after a wide
                // character, joins the previous unit. Leading whitespace has no previous unit, so
                // it becomes a unit of its own. "我 love you" gives {"我 ", "love ", "you"}.
                if (word.length() == 0 && !units.isEmpty()) {
                    units.set(units.size() - 1, units.get(units.size() - 1) + ch);
                } else {
                    word.append(ch);
                    units.add(word.toString());
                    word.setLength(0);
                }
            } else if (isWide(cp)) {
                if (word.length() > 0) {
                    units.add(word.toString());
                    word.setLength(0);
                }
                units.add(ch);
            } else {
                word.append(ch);
            }
        }
        if (word.length() > 0) {
            units.add(word.toString());
        }
        return units.toArray(new String[units.size()]);
    }

    /**
     * Decided by script first and then by block, so full-width Latin letters and CJK punctuation
     * also count as wide.
     */
    private static boolean isWide(int cp) {
        Character.UnicodeScript script = Character.UnicodeScript.of(cp);
        if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
            return true;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
