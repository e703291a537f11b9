/*
 * Holds one APM sample's timings and reporting requirements, and concrete subclasses supply only a
 * type name. Callers mark onStart, optionally onStartRequest, then onEnd, which computes the
 * duration from the stored start time. -2 is the "not set" marker for every time field, so
 * isStarted and isRequesting just compare against it. reset puts the per-sample fields back to
 * that marker so the bean can be reused.
 */
package com.zaltatro.fanxing.core.apm;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.HashMap;

public abstract class ApmBean {

    private static final String TAG = "vz-ApmBean";

    /**
     * Sample type code; reset keeps it, and every log line and toString start with it.
     */
    public int type = -2;
    /**
     * 采样数据
     */
    public long duration = -2L;       // 总时长
    public long waitTime = -2L;          // CD时间
    public long firstPacketTime = -2L;   // 第一包时间
    public int state = 1;
    public HashMap<String, String> externalParams;
    public boolean requireFirstPacket = false;   // 本次采样是否需要同时采到第一包
    public boolean requireNetwork = false;       // 本次采样是否需要同时采集到网络状态
    public boolean needReport = true;

    public float pickupPercent = -1;             // 采样百分比

    private long startTime = -2L;
    private long requestStartTime = -2L;

    /**
     * Clears only per-sample values. type, the require flags, needReport and pickupPercent are
     * kept for the next sample of the same kind.
     */
    public void reset() {
        duration = -2L;
        waitTime = -2L;
        firstPacketTime = -2L;
        state = 1;
        externalParams = null;
        startTime = -2L;
        requestStartTime = -2L;
    }

    public void onStart(long currentTime) {
        FxLogger.debug(TAG, type + " onStart currentTime" + currentTime);
        startTime = currentTime;
    }

    public void onEnd(long currentTime) {
        FxLogger.debug(TAG, type + " onEnd currentTime" + currentTime);
        // Without a prior onStart the duration would be computed from -2, so it stays unchanged
        // and an error is logged. For example, onStart(1000) then onEnd(1500) gives a duration of
        // 500.
        if (startTime != -2L) {
            duration = currentTime - startTime;
            if (needReport) {
                shouldReport(true);
            }

        } else {
            FxLogger.error(TAG, type + " onEnd failed because startime " + startTime + " which:" + getTypeName());
        }
    }

    public void onStartRequest(long currentTime) {
        FxLogger.debug(TAG, type + " onStartRequest currentTime" + currentTime);
        // A request can only be marked after onStart; otherwise requestStartTime stays -2 and
        // isRequesting stays false.
        if (startTime != -2L) {
            requestStartTime = currentTime;
        } else {
            FxLogger.error(TAG, type + " onStartRequest failed because startime " + startTime);
        }
    }

    /**
     * 该ApmBean是否应该上报
     *
     * @return
     */
    private boolean shouldReport(boolean s) {
        // A requirement is met when it is switched off or its time has been recorded, that is, the
        // time is no longer -2.
        boolean firstPacketSatisfy = !requireFirstPacket || firstPacketTime != -2L;
        boolean networkSatisfy = !requireNetwork || waitTime != -2L;
        return firstPacketSatisfy && networkSatisfy;
    }


    /**
     * 是否处于已开始状态
     *
     * @return true 已开始
     */
    public boolean isStarted() {
        return startTime != -2L;
    }

    /**
     * 是否处于请求状态中
     *
     * @return true 请求中
     */
    public boolean isRequesting() {
        return requestStartTime != -2L;
    }

    protected abstract String getTypeName();

    @Override
    public String toString() {
        return "type:" + type +
                " [" + duration + "," + firstPacketTime + "," + waitTime + "]" +
                " state " + state +
                ", mExternalParams " + externalParams +
                ";\t " + startTime + ", " + requestStartTime +
                ", mPickupPercent" + pickupPercent;
    }
}
