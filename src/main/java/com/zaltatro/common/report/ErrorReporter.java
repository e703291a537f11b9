package com.zaltatro.common.report;

import android.text.TextUtils;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.ApmRecorder;

/**
 * Records an error code on an APM item (its callers pass the apmlib items of ApmDataConstants),
 * under the given key ("error" when empty), marks the item failed, and ends it when asked.
 */
public class ErrorReporter {

    public static void report(ApmDataEnum apmData, String key, int code, boolean end) {
        ApmRecorder.getInstance().recordSuccess(apmData, false);
        ApmRecorder.getInstance().recordTag(apmData, TextUtils.isEmpty(key) ? "error" : key, String.valueOf(code));
        if (end) {
            ApmRecorder.getInstance().recordEnd(apmData, -2L);
        }
    }
}
