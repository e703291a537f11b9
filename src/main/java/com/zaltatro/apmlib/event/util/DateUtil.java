/*
 * Formats a millisecond timestamp with a caller-given SimpleDateFormat pattern, building a new
 * formatter on each call.
 */
package com.zaltatro.apmlib.event.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static Calendar calendar = null;

    static {
        calendar = Calendar.getInstance();
    }

    @SuppressLint("SimpleDateFormat")
    public static String format(long time, String formatTemplate) {
        SimpleDateFormat format= new SimpleDateFormat(formatTemplate);
        return format.format(new Date(time));
    }

    /**
     * Zone plus DST offset in milliseconds, read once at class load from the calendar set up in
     * the static block above; for example UTC+8 without DST gives 28800000.
     */
    private static  int timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

}
