/*
 * Turns a yyyy-MM-dd HH:mm:ss timestamp string into Chinese relative text, measured against a base
 * time. formatRelative calls isToday and isYesterday, which find local midnight of the base day by
 * formatting and re-parsing with the date-only format, and calls elapsedMillis for the gap. Older
 * times go through formatWithPattern and formatByYear, which choose a short or a full date by
 * calendar year. The five SimpleDateFormat fields are built once per instance and reused by every
 * call, and getInstance lazily creates one shared instance.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeTimeFormatter {
    private static RelativeTimeFormatter instance;

    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat shortDateFormat = null;
    private SimpleDateFormat timeOnlyFormat = null;
    private SimpleDateFormat monthDayFormat = null;
    SimpleDateFormat dateTimeFormat = null;

    public RelativeTimeFormatter() {
        initFormats();
    }

    /**
     * The instance is created on the first call after a plain null check, with no locking.
     */
    public static RelativeTimeFormatter getInstance() {
        if (instance == null) instance = new RelativeTimeFormatter();
        return instance;
    }

    private void initFormats() {
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        monthDayFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        timeOnlyFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        shortDateFormat = new SimpleDateFormat("yy/M/dd", Locale.CHINA);
    }

    public String format(String dateTimePattern) {
        return formatRelative(dateTimePattern, System.currentTimeMillis());
    }

    /**
     * Within today, up to one minute gives 刚刚 and up to an hour gives whole minutes; a time 30
     * minutes before baseTime yields 1800000 ms, so 30分钟前. Later today-times print as HH:mm, and
     * yesterday in the same year gives 昨天 HH:mm. Everything else, including times after baseTime
     * today (elapsed is Long.MAX_VALUE), prints MM-dd HH:mm in baseTime's year and yyyy-MM-dd
     * otherwise. Unparsable input yields an empty string.
     */
    public String formatRelative(String dateTimePattern, long baseTime) {
        if (isToday(dateTimePattern, dateTimeFormat, baseTime)) {
            long elapsed = elapsedMillis(dateTimePattern, dateTimeFormat, baseTime);
            if (elapsed <= 60000L) {
                return "刚刚";
            }
            if (elapsed <= 3600000L) {
                return (elapsed / 60000L) + "分钟前";
            }
            if (elapsed <= 86400000L) {
                return formatWithPattern(timeOnlyFormat, dateTimePattern, "yyyy-MM-dd HH:mm:ss", baseTime);
            }
        } else if (isYesterday(dateTimePattern, dateTimeFormat, baseTime)) {
            return "昨天 " + formatWithPattern(timeOnlyFormat, dateTimePattern, "yyyy-MM-dd HH:mm:ss", baseTime);
        }
        return formatWithPattern(null, dateTimePattern, "yyyy-MM-dd HH:mm:ss", baseTime);
    }

    public boolean isToday(String dateTimePattern, SimpleDateFormat fmt, long today) {
        try {
            long startOfDay = this.dateFormat.parse(this.dateFormat.format(today)).getTime();
            long targetTime = fmt.parse(dateTimePattern).getTime();
            // The window is [midnight, midnight + 24h) of baseTime's day; a parse failure is
            // printed and counts as not today.
            return targetTime - startOfDay < 86400000L && targetTime >= startOfDay;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public boolean isYesterday(String dateTimePattern, SimpleDateFormat fmt, long today) {
        try {
            Date today0 = this.dateFormat.parse(this.dateFormat.format(today));
            int year = today0.getYear();
            long startOfDay = today0.getTime();
            long yesterdayStart = today0.getTime() - 86400000L;
            long targetTime = fmt.parse(dateTimePattern).getTime();
            // Only a target in the same calendar year as baseTime can count as yesterday, and it
            // must fall in the 24 hours before baseTime's midnight.
            return year == this.dateFormat.parse(this.dateFormat.format(targetTime)).getYear()
                    ? targetTime < startOfDay && targetTime >= yesterdayStart
                    : false;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * Long.MAX_VALUE marks no usable gap: a null format, empty text, a parse failure or a target
     * after currentTimeInMillis.
     */
    public long elapsedMillis(String dateTimePattern, SimpleDateFormat fmt, long currentTimeInMillis) {
        if (fmt == null || TextUtils.isEmpty(dateTimePattern)) {
            return Long.MAX_VALUE;
        }
        try {
            long value = fmt.parse(dateTimePattern).getTime();
            if (currentTimeInMillis >= value) {
                return currentTimeInMillis - value;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return Long.MAX_VALUE;
    }

    public String formatWithPattern(SimpleDateFormat format, String value, String sourcePattern, long baseTime) {
        if (TextUtils.isEmpty(sourcePattern)) {
            return "";
        }
        String result = "";
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat(sourcePattern, Locale.CHINA);
            long time = sourceFormat.parse(value).getTime();
            // Formatting and re-parsing baseTime with sourcePattern drops any precision the
            // pattern lacks, such as milliseconds for the pattern that formatRelative passes.
            Date baseDate = sourceFormat.parse(sourceFormat.format(baseTime));
            result = formatByYear(format, time, baseDate);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    private String formatByYear(SimpleDateFormat sdf, long validTime, Date cpTime) {
        String result = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(validTime);
            int validYear = calendar.get(Calendar.YEAR);
            calendar.setTime(cpTime);
            int baseYear = calendar.get(Calendar.YEAR);
            // A null sdf falls back to MM-dd HH:mm; any year difference, earlier or later, uses
            // yyyy-MM-dd.
            if (baseYear - validYear == 0) {
                result = sdf != null ? sdf.format(validTime) : monthDayFormat.format(validTime);
            } else {
                result = dateFormat.format(validTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
