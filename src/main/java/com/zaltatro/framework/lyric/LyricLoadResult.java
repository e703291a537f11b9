package com.zaltatro.framework.lyric;

/**
 * What loading a lyric file gave: the parsed data, or why and where it failed.
 */
public class LyricLoadResult {
    public LyricData lyricData;
    public boolean failed;
    public String filePath;
    public long fileSize;
    /**
     * 1-based line of the file that could not be parsed, or -1.
     */
    public int errorLine = -1;
    public String errorMessage;
    public String errorDetail;
}
