package com.zaltatro.framework.lyric;

import android.graphics.Paint;

/**
 * A lyric view driven by LyricController: it is given the lyric, synced to the play time and
 * refreshed.
 */
public interface LyricView2 {
    void setLyricData(LyricData lyricData);

    LyricData getLyricData();

    void syncLyric(long currentPlayTime);

    void refresh();

    void reset();

    void release();

    Paint getPen();

    float getTextSize();

    float getRowHeight();

    float getContentWidth();

    /**
     * Whether the view follows the song by scrolling its lines.
     */
    default boolean isScrollEnabled() {
        return true;
    }

    boolean isWrapEnabled();
}
