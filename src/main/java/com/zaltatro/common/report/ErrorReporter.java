package com.zaltatro.common.report;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.apm.ApmManager;

/**
 * Records an error code on an APM item, under the given key ("error" when empty), and ends the
 * item when asked.
 */
public class ErrorReporter {

    public static void report(ApmDataEnum apmData, String key, int code, boolean end) {
        ApmManager.getInstance().putStrings(apmData, TextUtils.isEmpty(key) ? "error" : key, String.valueOf(code));
        if (end) {
            ApmManager.getInstance().markEnd(apmData);
        }
    }
}
