/*
 * Static entry point that forwards a crash record to the package-private DataCollector singleton.
 */
package com.zaltatro.datacollect;

import com.zaltatro.datacollect.crash.model.CrashInfo;

public class CrashReporter {
    public static void reportCrash(CrashInfo crashInfo){
        DataCollector.getInstance().reportCrash(crashInfo);
    }
}
