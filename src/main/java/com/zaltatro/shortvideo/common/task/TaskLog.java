/*
 * Writes task costs and state switches to the debug log under one shared tag, for Task's
 * recordCost and switchState.
 */
package com.zaltatro.shortvideo.common.task;

import com.zaltatro.shortvideo.common.util.FxLog;

public class TaskLog {

    public static void logCost(String name, long cost) {
        FxLog.debug("==TaskLog==", name + " cost time:" + cost);
    }

    public static void logState(String name, int state) {
        FxLog.debug("==TaskLog==", name + " switch state:" + state);
    }
}
