/*
 * Holds one lyric row's text and its start and end times in milliseconds, and builds lists of such
 * rows from LyricData. Both build methods shift each row's start by offsetMs and add the row's
 * duration for the end. They read the text by setting the LyricData's current row, so that object
 * is left on the last row they add. A null LyricData gives an empty list.
 */
package com.zaltatro.shortvideoapp.widget.lyric;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频歌词
 */
public class SvLyricItemEntity implements BaseEntity {
    private static final String TAG = "SvLyricItemEntity";
    /**
     * 歌词行
     */
    public String mRowLyric;
    
    /**
     * 开始时间(毫秒)
     */
    public long mRowStartMs;
    
    /**
     * 结束时间(毫秒)
     */
    public long mRowEndMs;

    @Override
    public String toString() {
        return JsonUtils2.toJson(this);
    }
    
    /**
     * @param offsetMs  偏移时间(毫秒)
     */
    public static List<SvLyricItemEntity> build(LyricData lyricData, int offsetMs){
        // Converts every row, one entry per element of getRowWords(); the start-time and duration
        // arrays are indexed with the same index. For example, a start of 1000 with offset 500 and
        // duration 2000 gives 1500 to 3500.
        List<SvLyricItemEntity> list = new ArrayList<SvLyricItemEntity>();
        if (lyricData != null) {
            String[][] content = lyricData.getRowWords();
            long[] timeStart = lyricData.getRowStartTimes();
            long[] duration = lyricData.getRowDurations();
            for (int i = 0; i < content.length; i++) {
                SvLyricItemEntity item = new SvLyricItemEntity();
                item.mRowStartMs = timeStart[i] + offsetMs;
                item.mRowEndMs = item.mRowStartMs + duration[i];
                lyricData.setCurrentRow(i);
                item.mRowLyric = lyricData.getCurrentRowText();
                list.add(item);
            }
        }
        FxLogger.debug(TAG, "build: adjustMs" + offsetMs + ",list" + JsonUtils2.toJson(list));
        return list;
    }

    /**
     * Keeps only rows that overlap the window [startMs, endMs], ends included, after the offset is
     * applied.
     */
    public static List<SvLyricItemEntity> build(LyricData lyricData, int offsetMs, long startMs, long endMs) {
        List<SvLyricItemEntity> list = new ArrayList<SvLyricItemEntity>();
        if (lyricData != null) {
            String[][] content = lyricData.getRowWords();
            long[] timeStart = lyricData.getRowStartTimes();
            long[] duration = lyricData.getRowDurations();
            for (int i = 0; i < content.length; i++) {
                long lyricStartMs = timeStart[i] + offsetMs;
                long lyricEndMs = lyricStartMs + duration[i];
                // For example, with window 3000 to 6000, a row at 1500 to 3500 passes because 1500
                // <= 6000 and 3500 >= 3000. A row ending at 2999 is dropped.
                boolean isItemStartInRange = lyricStartMs <= endMs;
                boolean isItemEndInRange = lyricEndMs >= startMs;
                if (isItemStartInRange && isItemEndInRange) {
                    SvLyricItemEntity item = new SvLyricItemEntity();
                    item.mRowStartMs = timeStart[i] + offsetMs;
                    item.mRowEndMs = item.mRowStartMs + duration[i];
                    lyricData.setCurrentRow(i);
                    item.mRowLyric = lyricData.getCurrentRowText();
                    list.add(item);
                }
            }
        }
        FxLogger.debug(TAG, "build: adjustMs" + offsetMs + ",list" + JsonUtils2.toJson(list));
        return list;
    }

}
