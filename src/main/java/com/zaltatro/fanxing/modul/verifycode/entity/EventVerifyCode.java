/*
 * Carries a verification-code result as an event. eventWhat holds one of the VERIFY_CODE_BACK_*
 * codes, from records where the event came from, and eventObj holds an optional payload.
 */
package com.zaltatro.fanxing.modul.verifycode.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class EventVerifyCode implements BaseEntity {

    /**
     * The default of -1 matches none of the result codes, but both constructors overwrite it.
     */
    public int eventWhat = -1;
    public int from;
    public static final int VERIFY_CODE_BACK_FROM_KEYCODE = 0x05;
    public static final int VERIFY_CODE_BACK_SUCCESSDE = 0x01;
    public static final int VERIFY_CODE_BACK_CANCEL = 0x02;
    public static final int VERIFY_CODE_BACK_TIMEOUT = 0x03;
    public static final int VERIFY_CODE_BACK_FAIL = 0x04;

    /**
     * When eventWhat is VERIFY_CODE_BACK_SUCCESSDE, VerifyCodeHelper.onEvent casts this payload to
     * ThirdVerifyInfo.
     */
    public Object eventObj;

    public EventVerifyCode(int eventWhat, int from) {
        this.eventWhat = eventWhat;
        this.from = from;
    }

    public EventVerifyCode(int eventWhat, int from, Object eventObj) {
        this.eventWhat = eventWhat;
        this.eventObj = eventObj;
        this.from = from;
    }
}
