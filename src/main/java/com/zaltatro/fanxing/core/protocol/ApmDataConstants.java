/*
 * Declares the APM data types the app reports (video first frame, question picture, question
 * answer, login and video buffering), each an ApmDataEnum built from a name, a numeric id and four
 * flags passed to the library.
 */
package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.apmlib.apm.ApmDataEnum;

public interface ApmDataConstants {
    public static final ApmDataEnum VIDEO_FIRST_FRAME = new ApmDataEnum("APM_VIDEO_FIRST_FRAME", 48046, false, false, false, true);

    public static final ApmDataEnum QUESTION_PIC = new ApmDataEnum("APM_QUESTION_PIC", 48047, false, false, false, true);

    public static final ApmDataEnum QUESTION_ANSWER = new ApmDataEnum("APM_QUESTION_ANSWER", 48048, false, false, false, true);

    public static final ApmDataEnum LOGIN = new ApmDataEnum("APM_LOGIN", 48049, false, false, false, true);

    public static final ApmDataEnum VIDEO_BUFF = new ApmDataEnum("APM_VIDEO_BUFF", 48050, false, false, false, true);
}
