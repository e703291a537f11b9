/*
 * Four mutable public static values, readable and writable by any code in the process.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public class GlobalSettings {
    public static int maxItems = 1;
    public static int currentIndex = 0;
    public static boolean debugEnabled = false;
    public static int errorCount = 0;
}
