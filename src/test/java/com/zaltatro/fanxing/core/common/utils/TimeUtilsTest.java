package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Durations of clips and videos, and the server times of messages and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void durationsWithAndWithoutHours() {
        assertEquals("01:05", TimeUtils.formatTime(65_999L, false));
        assertEquals("61:05", TimeUtils.formatTime(3_665_000L, false));
        assertEquals("01:01:05", TimeUtils.formatTime(3_665_000L, true));
        assertEquals("00:00", TimeUtils.formatTime(-5L, false));
        assertEquals("01:05.12", TimeUtils.formatLyricTime(65_123L, true));
    }

    @Test
    public void serverTimesInSecondsOrAsDate() {
        assertEquals(1_500_000_000_000L, TimeUtils.parseTimestamp("1500000000"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(TimeUtils.parseTimestamp("2020-02-03 04:05:06"));
        assertEquals(2020, c.get(Calendar.YEAR));
        assertEquals(5, c.get(Calendar.MINUTE));
        assertEquals(0, TimeUtils.parseTimestamp("soon"));
    }

    @Test
    public void messageTimeByAge() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.formatDisplayTime(now - 5_000L));
        assertEquals("3分钟前", TimeUtils.formatDisplayTime(now - 3 * 60_000L - 1_000L));
        assertEquals(TimeUtils.formatDate(now - 3L * 365 * 24 * 3600_000L),
                TimeUtils.formatTime(now - 3L * 365 * 24 * 3600_000L));
    }
}
