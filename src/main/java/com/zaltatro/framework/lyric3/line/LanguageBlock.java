/*
 * Holds one language's words for a lyric cell, starting as a single text line that contains every
 * word, together with the WordTiming of its lines. Wrapping replaces the word lists through
 * setWordLists, but lineCount is a separate public field that this setter never updates, so the
 * caller has to keep the two in step.
 */
package com.zaltatro.framework.lyric3.line;

import com.zaltatro.framework.lyric.loader.language.Language;

/**
 * The text of a lyric cell in one language, as the text lines it is wrapped into (each a list of
 * words), with their timing.
 */
public class LanguageBlock {
    public final Language language;
    public final WordTiming timing;
    public int lineCount;
    private String[][] wordLists;

    public LanguageBlock(Language language, String[] words, WordTiming timing) {
        this.language = language;
        this.timing = timing;
        // A null words array becomes one empty line, so a block built without words still yields
        // one line, which joins to an empty string.
        this.wordLists = new String[][]{words == null ? new String[0] : words};
        this.lineCount = 1;
    }

    public String[][] getWordLists() {
        return wordLists;
    }

    public void setWordLists(String[][] wordLists) {
        this.wordLists = wordLists;
    }

    /**
     * Each text line's words joined.
     */
    public String[] getLineTexts() {
        // Words are joined with nothing between them, so any spacing must already be inside the
        // words: {"Hello ", "world"} gives "Hello world".
        String[] texts = new String[wordLists.length];
        for (int i = 0; i < wordLists.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (String word : wordLists[i]) {
                sb.append(word);
            }
            texts[i] = sb.toString();
        }
        return texts;
    }
}
