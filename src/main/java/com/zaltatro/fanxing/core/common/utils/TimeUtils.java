/*
 * Formats durations and moments as display text and parses server times. formatDuration,
 * formatLyricTime and formatCountdown all route through formatTime(long, boolean), so a change
 * there reaches every one of them. Durations are clamped to zero before dividing, so negative
 * input shows as zero. Message times use the device's default time zone through Calendar and
 * SimpleDateFormat.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time texts of the lists and players: durations ("mm:ss", "HH:mm:ss" with hours), message times
 * (today "HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd"), relative times and countdowns.
 */
public class TimeUtils {

    /**
     * A duration in milliseconds as "mm:ss", or "HH:mm:ss" when withHours is set.
     */
    public static String formatTime(long durationMs, boolean withHours) {
        // Example: 3725000 ms gives 3725 seconds, so withHours yields 01:02:05, and without it
        // 62:05, because the minutes then absorb the hours.
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = withHours ? (totalSeconds % 3600) / 60 : totalSeconds / 60;
        long seconds = totalSeconds % 60;
        if (withHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Widens the int so both overloads share one body.
     */
    public static String formatTime(int durationMs, boolean withHours) {
        return formatTime((long) durationMs, withHours);
    }

    /**
     * A moment (milliseconds since 1970) as a message time.
     */
    public static String formatTime(long timeMs) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMs);
        String pattern;
        // The year is compared first, because comparing DAY_OF_YEAR alone would match the same
        // date in another year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // A new SimpleDateFormat is made on each call because that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(then.getTime());
    }

    /**
     * A moment relative to now: "刚刚" under a minute, then minutes and hours ago, else the
     * message time.
     */
    public static String formatDisplayTime(long timeMs) {
        // A time in the future gives a negative diff, so it falls into the first branch and shows
        // 刚刚.
        long diff = System.currentTimeMillis() - timeMs;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Example: 150000 ms ago divides to 2 and gives 2分钟前; the division truncates, so 119
            // seconds still reads 1.
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return formatTime(timeMs);
    }

    public static String formatDate(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeMs);
    }

    public static String formatDuration(long durationMs, boolean withHours) {
        return formatTime(durationMs, withHours);
    }

    /**
     * A duration in milliseconds as "mm:ss".
     */
    public static String formatDuration(int durationMs) {
        return formatTime(durationMs, false);
    }

    /**
     * A lyric line's start as "mm:ss", or "mm:ss.SS" (hundredths) when withMillis is set.
     */
    public static String formatLyricTime(long timeMs, boolean withMillis) {
        String text = formatTime(timeMs, false);
        if (withMillis) {
            // Example: 83456 ms gives 01:23, then 456 / 10 = 45 hundredths, so 01:23.45.
            text += String.format(Locale.US, ".%02d", (Math.max(0, timeMs) % 1000) / 10);
        }
        return text;
    }

    /**
     * Time left as "N天N小时N分", with "N秒" when withSeconds is set; days and hours only when not
     * zero.
     */
    public static String formatRemainTime(long remainMs, boolean withSeconds) {
        // Example: 90061000 ms is 90061 seconds, which splits into 1 day, 1 hour, 1 minute and 1
        // second, giving 1天1小时1分, plus 1秒 when withSeconds is set.
        long total = Math.max(0, remainMs) / 1000;
        StringBuilder sb = new StringBuilder();
        long days = total / 86400;
        long hours = (total % 86400) / 3600;
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Once there are days the hours are always written, even as 0小时.
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        // Minutes are always written, so 30 seconds left without withSeconds reads 0分.
        sb.append((total % 3600) / 60).append("分");
        if (withSeconds) {
            sb.append(total % 60).append("秒");
        }
        return sb.toString();
    }

    /**
     * A countdown as "HH:mm:ss", or "mm:ss" when withHours is not set.
     */
    public static String formatCountdown(long remainMs, boolean withHours) {
        return formatTime(remainMs, withHours);
    }

    /**
     * A server time, either "yyyy-MM-dd HH:mm:ss" or seconds since 1970, as milliseconds; 0 when it
     * cannot be read.
     */
    public static long parseTimestamp(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // A plain number is taken as seconds and multiplied by 1000; text that is not a number
            // falls through to the date pattern.
            return Long.parseLong(time.trim()) * 1000L;
        } catch (NumberFormatException e) {
            try {
                // The date is read in the default time zone, and text that matches neither form
                // returns 0.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time.trim()).getTime();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }
}
