package com.zaltatro.framework.lyric;

public class LyricConstants {
    /**
     * Shown by a lyric view that has no lyric to show.
     */
    public static final String DEFAULT_MESSAGE = "No lyrics";
}
