/*
 * Holds one event's timings and, once the required ones are present, hands itself to
 * ApmStatisticsManager.sendStatistic for reporting. Callers call onStart first, then pair
 * onStartRequest/onEndRequest and onStartLoadViews with one of the two load-end methods; onEnd,
 * onStartRequest, onStartLoadViews and onEndLoadViewsFromStart refuse to run before a start time
 * exists. The end methods store a duration and, when autoSendStatic is set, try checkStaticOver,
 * which sends only once every required duration is present; otherwise checkAndSend runs that check
 * by hand. The value -2 marks any time or duration that is not set.
 */
package com.zaltatro.apmlib.apm;

import com.zaltatro.apmlib.ApmLog;

import java.util.HashMap;

public abstract class ApmBean {

    /**
     * Event code written to logs, to the report's "type" field and to the signature input; stays
     * -2 unless a subclass or caller sets it.
     */
    public int type;

    /**
     * Each duration is the difference of two times the caller passes in; -2 means not measured,
     * which isValidTime checks.
     */
    public long totalTime;
    public long loadTime;
    public long requestTime;
    // 上报状态，0为失败，1为成功
    public int state;

    /**
     * When set, checkStaticOver refuses to send until requestTime, or loadTime for the next flag,
     * has been measured.
     */
    public boolean requiresRequest;
    public boolean requiresLoadViews;

    /**
     * When true, each successful end callback attempts a send and checkAndSend is refused; when
     * false, only checkAndSend sends.
     */
    public boolean autoSendStatic;
    /**
     * When true, totalTime is not taken from onEnd but computed in checkStaticOver as the later of
     * request end and load end, minus the start.
     */
    public boolean useMaxTiming;

    public float pickupPercent;

    public ApmBean() {
        type = -2;

        totalTime = -2;
        loadTime = -2;
        requestTime = -2;
        state = 1;

        requiresRequest = false;
        requiresLoadViews = false;
        autoSendStatic = true;
        useMaxTiming = true;

        pickupPercent = -1;
    }

    /**
     * Clears measured values, start marks, extra params and zeroTiming for a new cycle, but keeps
     * type, the requirement flags, autoSendStatic, useMaxTiming and pickupPercent.
     */
    public void reset() {
        totalTime = -2;
        loadTime = -2;
        requestTime = -2;
        state = 1;

        extraParams = null;

        startTime = -2;
        requestStartTime = -2;
        loadStartTime = -2;

        this.zeroTiming = false;
    }

    /**
     * When set, a sending checkStaticOver reports all three durations as 0 after computing them.
     */
    private boolean zeroTiming;

    public void setZeroTiming(boolean zero) {
        zeroTiming = zero;
    }

    /**
     * Per-event pairs added to the report after the standard fields; a "ktv_datetime" entry also
     * overrides totalTime.
     */
    public HashMap<String, String> extraParams;

    private long startTime = -2;
    private long loadStartTime = -2;
    private long requestStartTime = -2;

    /**
     * Overwrites any earlier start without checks, so durations measured later from the start use
     * the newest value.
     */
    public void onStart(long currentTime) {
        startTime = currentTime;

        if (ApmLog.enabled) ApmLog.info("vz-ApmBean", type + " onStart currentTime" + currentTime
                + " " + ApmBean.this);
    }

    public void onEnd(long currentTime) {
        if (ApmLog.enabled) ApmLog.info("vz-ApmBean", type + " onEnd currentTime" + currentTime);
        // With useMaxTiming set this returns without storing totalTime or sending, because the
        // total is derived in checkStaticOver from the other phases.
        if (startTime == -2 || useMaxTiming) {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEnd failed because startime "
                    + startTime + " which:" + getLogName());
            return;
        }
        totalTime = currentTime - startTime;

        if (autoSendStatic) checkStaticOver(true);
    }

    public void onStartLoadViews(long currentTime) {
        if (ApmLog.enabled)
            ApmLog.info("vz-ApmBean", type + " onStartLoadViews currentTime" + currentTime);

        if (startTime == -2) {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type
                    + " onStartLoadViews failed because startime " + startTime);
            return;
        }
        loadStartTime = currentTime;
    }

    public void onEndLoadViewsFromLoad(long currentTime) {
        if (ApmLog.enabled) ApmLog.info("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime);
        if (loadStartTime == -2) {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEndLoadViews failed because mStartLoadTime " + loadStartTime);
            return;
        }

        loadTime = currentTime - loadStartTime;
        if (autoSendStatic) checkStaticOver(true);
    }

    public void onEndLoadViewsFromStart(long currentTime) {
        if (ApmLog.enabled) ApmLog.info("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime + " " + ApmBean.this);
        if (startTime == -2) {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEndLoadViews failed because startime " + startTime + " " + ApmBean.this);
            return;
        }

        // Measures load from the overall start, not from onStartLoadViews: start 1000 and end 1450
        // give loadTime 450.
        loadTime = currentTime - startTime;
        if (autoSendStatic) checkStaticOver(true);
    }

    public void onStartRequest(long currentTime) {
        if (ApmLog.enabled) ApmLog.info("vz-ApmBean", type + " onStartRequest currentTime" + currentTime + " " + ApmBean.this);
        if (startTime == -2) {
            if (ApmLog.enabled)
                ApmLog.error("vz-ApmBean", type
                        + " onStartRequest failed because startime " + startTime + " "
                        + ApmBean.this);
            return;
        }
        requestStartTime = currentTime;
    }

    public void onEndRequest(long currentTime) {
        if (ApmLog.enabled) ApmLog.info("vz-ApmBean", type + " onEndRequest currentTime" + currentTime);
        if (requestStartTime == -2) {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEndRequest failed because mStartRequestTime " + requestStartTime);
            return;
        }
        requestTime = currentTime - requestStartTime;
        if (autoSendStatic) checkStaticOver(true);
    }

    /**
     * Sends only when every required duration is present; on false the bean stays unchanged, so a
     * later end callback can try again.
     */
    private boolean checkStaticOver(boolean ok) {
        if (requiresRequest && requestTime == -2) {
            if (ApmLog.enabled) ApmLog.debug("vz-ApmBean", type + " onEnd --checkStaticOver--fail 1");
            return false;
        }

        if (requiresLoadViews && loadTime == -2) {
            if (ApmLog.enabled) ApmLog.debug("vz-ApmBean", type + " onEnd --checkStaticOver--fail 2");
            return false;
        }
        if (!useMaxTiming && totalTime == -2) {
            if (ApmLog.enabled) ApmLog.debug("vz-ApmBean", type + " onEnd --checkStaticOver--fail 3");
            return false;
        }
        if (useMaxTiming) {
            // Example: start 1000, request 1100 to 1400 (requestTime 300) and loadTime 250 give
            // max(1400, 1250) - 1000 = 400. Without a request the request term is -2 + -2 = -4, so
            // the load end wins.
            totalTime = (Math.max(requestStartTime + requestTime, startTime + loadTime) - startTime);
        }

        // Applied after the total is derived, so zeroing replaces the computed values but not
        // ktv_datetime below.
        if (this.zeroTiming) {
            totalTime = 0;
            requestTime = 0;
            loadTime = 0;
        }

        if (extraParams != null) {
            if (extraParams.containsKey("ktv_datetime")) {
                // A value Integer.valueOf cannot parse, including one outside int range, is
                // ignored and the computed totalTime stays.
                try {
                    totalTime = Integer.valueOf(extraParams.get("ktv_datetime")).intValue();
                } catch (Exception e) {
                }
            }
        }

        ApmStatisticsManager.sendStatistic(this);

        return true;
    }

    /**
     * Manual trigger for beans with autoSendStatic off; with it on this only logs and returns
     * false, since end callbacks already send.
     */
    public boolean checkAndSend() {
        if (autoSendStatic) {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", "checkStaticOverAndSend failed because has setted autoSendStatic true");
            return false;
        }
        return checkStaticOver(true);

    }

    public long getStartTime() {
        return startTime;
    }

    public HashMap<String, String> getExternalParams() {
        return extraParams;
    }

    public boolean isStarted() {
        return startTime != -2;
    }

    public boolean isRequested() {
        return requestStartTime != -2;
    }

    protected abstract String getLogName();

    @Override
    public String toString() {
        return getLogName()
                + "@"
                + hashCode()
                + " {type:"
                + type
                + " ["
                + totalTime
                + ","
                + requestTime
                + ","
                + loadTime
                + "] state "
                + state
                + ", mExternalParams "
                + extraParams
                + ";\t "
                + startTime + ", " + loadStartTime + ", " + requestStartTime + ", mPickupPercent"
                + pickupPercent;
    }

    public static boolean isValidTime(long timeMs) {
        return timeMs != -2;
    }
}
