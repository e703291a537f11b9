package com.zaltatro.framework.lyric;

import java.util.HashMap;

/**
 * One parsed lyric: its rows (each split into words), when each row begins and how long it
 * lasts, each word's offset from the start of its row and its duration, and the translated or
 * transliterated rows where the file has them. Times are in milliseconds. It also keeps where the
 * song is (setCurrentTime): the current row and word, for the views that draw it.
 */
public class LyricData {
    private int lyricType;
    private HashMap<String, String> tags;
    private long[] rowBeginTimes;
    private long[] rowDurations;
    private String[][] words;
    private long[][] wordBeginTimes;
    private long[][] wordDurations;
    private String[][] translationWords;
    private String[][] transliterationWords;
    private int currentRow;
    private long currentTime;
    private int wordIndex;
    private float offsetX;
    private boolean synced;
    private boolean dataChanged;
    private boolean rowChanged;
    private boolean positionChanged;

    public int getLyricType() {
        return lyricType;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public long[] getRowBeginTimes() {
        return rowBeginTimes;
    }

    public long[] getRowStartTimes() {
        return rowBeginTimes;
    }

    public void setTimestamps(long[] timestamps) {
        this.rowBeginTimes = timestamps;
    }

    public long[] getRowDurations() {
        return rowDurations;
    }

    public void setDurations(long[] durations) {
        this.rowDurations = durations;
    }

    public String[][] getWords() {
        return words;
    }

    public String[][] getLines() {
        return words;
    }

    public String[][] getRows() {
        return words;
    }

    public String[][] getRowWords() {
        return words;
    }

    public void setWords(String[][] words) {
        this.words = words;
        synced = false;
    }

    public void setLines(String[][] lines) {
        this.words = lines;
        synced = false;
    }

    public long[][] getWordBeginTimes() {
        return wordBeginTimes;
    }

    public void setWordBeginTimes(long[][] wordBeginTimes) {
        this.wordBeginTimes = wordBeginTimes;
    }

    public void setWordOffsets(long[][] wordOffsets) {
        this.wordBeginTimes = wordOffsets;
    }

    public long[][] getWordDelayTimes() {
        return wordDurations;
    }

    public long[][] getWordDurations() {
        return wordDurations;
    }

    public void setWordDurations(long[][] wordDurations) {
        this.wordDurations = wordDurations;
    }

    public String[][] getTranslationWords() {
        return translationWords;
    }

    public String[][] getTranslateWords() {
        return translationWords;
    }

    public String[][] getTransliterationWords() {
        return transliterationWords;
    }

    public void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }

    /**
     * The words of the current row joined into one string; empty when there is no such row.
     */
    public String getCurrentRowText() {
        if (words == null || currentRow < 0 || currentRow >= words.length || words[currentRow] == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : words[currentRow]) {
            sb.append(word);
        }
        return sb.toString();
    }

    public int getRowIndex() {
        return currentRow;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Moves to the given play time: the current row is the last one begun (the first before
     * any), the current word the last one begun in it. It records whether this is the first move
     * since the rows were set, whether the row changed and whether the time went back.
     */
    public void setCurrentTime(long time) {
        dataChanged = !synced;
        synced = true;
        positionChanged = time < currentTime;
        currentTime = time;
        if (words == null || words.length == 0 || rowBeginTimes == null) {
            return;
        }
        int row = 0;
        while (row + 1 < words.length && time >= rowBeginTimes[row + 1]) {
            row++;
        }
        int word = 0;
        long inRow = time - rowBeginTimes[row];
        if (wordBeginTimes != null && wordBeginTimes[row] != null) {
            while (word + 1 < words[row].length && inRow >= wordBeginTimes[row][word + 1]) {
                word++;
            }
        }
        rowChanged = row != currentRow;
        currentRow = row;
        wordIndex = word;
    }

    /**
     * How much of the current word is still to be sung, in 0..1.
     */
    public float getWordRemain() {
        if (words == null || words.length == 0 || wordBeginTimes == null || wordDurations == null
                || wordBeginTimes[currentRow] == null || wordDurations[currentRow] == null) {
            return 0f;
        }
        long sung = currentTime - rowBeginTimes[currentRow] - wordBeginTimes[currentRow][wordIndex];
        long duration = wordDurations[currentRow][wordIndex];
        if (sung <= 0) {
            return 1f;
        }
        if (duration <= 0 || sung >= duration) {
            return 0f;
        }
        return 1f - (float) sung / duration;
    }

    /**
     * Width of the current word still to be sung, in pixels of the view that draws it.
     */
    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean isRowChanged() {
        return rowChanged;
    }

    public boolean isPositionChanged() {
        return positionChanged;
    }
}
