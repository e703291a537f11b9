/*
 * Package-wide static settings: a 400 ms slow-task threshold and a debug switch that is off by
 * default.
 */
package com.zaltatro.shortvideo.common.task;

public class TaskConfig {

    private static int threshold = 400;
    private static boolean debug = false;

    static int getThreshold() {
        return threshold;
    }

    static boolean isDebug() {
        return debug;
    }
}
