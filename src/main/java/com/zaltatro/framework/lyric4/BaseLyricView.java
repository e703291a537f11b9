/*
 * Base lyric view that turns a play time into a highlight position and leaves drawing to
 * subclasses. setLyricData and setLanguage mark the layout invalid and call onLyricDataChanged so
 * the subclass rebuilds its items. syncLyric then writes the line, word index, percent and word
 * count into the one shared LyricStyle and calls refresh. Touch switches and listeners sit in
 * protected fields for subclasses to act on.
 */
package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.lyric.LyricConstants;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.item.LyricItem;

/**
 * Lyric view that follows the song: syncLyric(time) works out the line being sung, its word and
 * how much of that word is sung, keeps them in the attach info (LyricStyle) that the items read,
 * and asks the subclass to refresh.
 */
public abstract class BaseLyricView extends View {
    public interface ClickBlocker {
        boolean isBlocking();
    }

    public interface OnLineClickListener {
        void onLineClick(LyricItem item, int line);
    }

    public interface OnLineLongClickListener {
        void onLineLongClick(LyricItem item, int line, float y);
    }

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cleared whenever the lyric data or the language changes, which marks the current layout as
     * stale.
     */
    protected boolean layoutValid;
    protected boolean clickEnabled;
    protected boolean longClickEnabled;
    protected boolean delegateTouchToSuper;
    protected ClickBlocker clickBlocker;
    protected OnLineClickListener lineClickListener;
    protected OnLineLongClickListener lineLongClickListener;
    /**
     * One LyricStyle lasts for the view's lifetime; getConfig hands out this same object, so
     * changes made through it reach the view.
     */
    private final LyricStyle config = new LyricStyle();
    private LyricData lyricData;

    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The paint starts from the style's default size and colour, and drawDefault uses it.
        textPaint.setTextSize(config.getDefaultTextSize());
        textPaint.setColor(config.getTextColor());
    }

    public LyricStyle getConfig() {
        return config;
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        // Resets the current line to -1, so no highlight left over from the old data carries over.
        config.setCurrentLine(-1);
        layoutValid = false;
        // Null data clears the lyrics without notifying the subclass; only the invalidate runs.
        if (lyricData != null) {
            onLyricDataChanged(lyricData);
        }
        invalidate();
    }

    /**
     * Moves the highlight to the given play time in milliseconds. Before the first line the first
     * line shows with nothing sung; after a line's last word ends, that word stays fully sung.
     */
    public void syncLyric(long time) {
        // Read once into a local, so the rest of the method works on one data object even if the
        // field changes meanwhile.
        LyricData data = lyricData;
        if (data == null || data.getWords() == null || data.getWords().length == 0) {
            return;
        }
        String[][] words = data.getWords();
        long[] rowBegins = data.getRowBeginTimes();
        int line = 0;
        while (line + 1 < words.length && time >= rowBegins[line + 1]) {
            line++;
        }
        int index = 0;
        int percent = 0;
        // Negative when time falls before the first row begins, which leaves index 0 and percent
        // 0.
        long inRow = time - rowBegins[line];
        if (inRow >= 0) {
            long[] wordBegins = data.getWordBeginTimes()[line];
            long[] wordDurations = data.getWordDurations()[line];
            // The same scan within the row; word begins are offsets from the row's begin, so inRow
            // is compared with them directly. Begins {0, 500, 1200}, durations {400, 600, 800} and
            // inRow 800 give index 1, sung 300 and percent 300 * 100 / 600 = 50.
            while (index + 1 < words[line].length && inRow >= wordBegins[index + 1]) {
                index++;
            }
            long duration = wordDurations[index];
            long sung = inRow - wordBegins[index];
            // A zero or negative duration, or a word already over, counts as fully sung, so a gap
            // between one word's end and the next word's begin shows 100; otherwise integer
            // division rounds the percent down.
            percent = duration <= 0 || sung >= duration ? 100 : (int) (sung * 100 / duration);
        }
        // All four values are set before refresh, so items reading the style see one consistent
        // position.
        config.setCurrentLine(line);
        config.setHighlightIndex(index);
        config.setHighlightPercent(percent);
        config.setTotalCount(words[line].length);
        refresh();
    }

    /**
     * Shows the given language of each line, rebuilding the items.
     */
    public void setLanguage(Language language) {
        // Rebuilds the items as new data does, but keeps the current line, which setLyricData
        // resets.
        config.setLanguage(language);
        layoutValid = false;
        if (lyricData != null) {
            onLyricDataChanged(lyricData);
        }
        invalidate();
    }

    public void release() {
        // Drops only the data reference; the style's highlight values and the layout flag stay as
        // they were.
        lyricData = null;
    }

    /**
     * Drawn when there is no lyric line to show.
     */
    protected void drawDefault(Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the message horizontally by its measured width. Vertically, the baseline goes
        // half of ascent plus descent below the middle, and since ascent is negative this centres
        // the glyph box.
        float x = (getWidth() - textPaint.measureText(LyricConstants.DEFAULT_MESSAGE)) / 2f;
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(LyricConstants.DEFAULT_MESSAGE, x, y, textPaint);
    }

    /**
     * A tap that hits no line is a click on the view.
     */
    protected void handleDefaultClick(MotionEvent event) {
        performClick();
    }

    public abstract void onLyricDataChanged(LyricData lyricData);

    public abstract void refresh();
}
