/*
 * Parses numeric strings leniently and turns counts and durations into short text with Chinese
 * units.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    public static int parseIntOrZero(String intString) {
        return parseIntOrDefault(intString, 0);
    }

    /**
     * Tries an int parse first, then a double parse truncated toward zero, so "12.7" gives 12 and
     * "1e3" gives 1000. Out-of-range doubles clamp to the int limits, and null or unparsable text
     * returns defaultValue.
     */
    public static int parseIntOrDefault(String intString, int defaultValue) {
        try {
            return Integer.parseInt(intString);
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(intString);
            } catch (Exception ignored) {
                return defaultValue;
            }
        }
    }

    /**
     * From 10000 up, count / 1000 is rounded and divided by 10, and a trailing .0 is dropped:
     * 12345 gives 1.2万, 10000 gives 1万, and 123456789 gives 1.2亿. Smaller counts, negatives
     * included, print as they are.
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100000000) {
            double value = (double) count / 1000;
            return (Math.round(value) / 10.0 + "万").replace(".0", "");
        } else {
            double value = (double) count / 10000000;
            return (Math.round(value) / 10.0 + "亿").replace(".0", "");
        }
    }

    public static String formatCountWan(int count) {
        StringBuilder sb = new StringBuilder();
        if (count < 10000) {
            sb.append(count);
        } else if (count < 100000) {
            double value = (double) count / 1000;
            sb.append(Math.round(value) / 10.0).append("万");
        } else {
            double value = (double) count / 10000;
            return sb.append(Math.round(value)).append("万").toString().replace(".0", "");
        }
        return sb.toString();
    }

    public static String formatDuration(long duration) {
        if (duration <= 180) {
            return duration + "s";
        }
        // The duration is treated as seconds. Minutes are rounded up, so 181 gives 4分钟, and 3601
        // gives 61 minutes, shown as 1小时1分钟.
        int minutes = (int) Math.ceil(duration / 60f);
        if (minutes < 60) {
            return minutes + "分钟";
        }
        StringBuilder str = new StringBuilder();
        int hours = minutes / 60;
        minutes = minutes % 60;
        if (hours < 24) {
            str.append(hours).append("小时");
            if (minutes > 0) {
                str.append(minutes).append("分钟");
            }
            return str.toString();
        }
        // Days lead from 24 hours up, and zero parts are omitted: 90000 seconds is 1500 minutes,
        // which gives 1天1小时.
        int days = hours / 24;
        hours = hours % 24;
        str.append(days).append("天");
        if (hours > 0) {
            str.append(hours).append("小时");
        }
        if (minutes > 0) {
            str.append(minutes).append("分钟");
        }
        return str.toString();
    }

}
