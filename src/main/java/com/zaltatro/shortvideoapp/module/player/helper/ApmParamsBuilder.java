/*
 * Collects timing and other parameters in one thread-safe map. markStart stores
 * SystemClock.elapsedRealtime() under the key plus "start", and markEnd turns that into elapsed
 * milliseconds, stored as a string under the bare key, then drops the start entry. addParam stores
 * extra values alongside, and toString prints the whole map.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.concurrent.ConcurrentHashMap;

public class ApmParamsBuilder {

    private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

    public ApmParamsBuilder() {
    }

    /**
     * 开始计时
     *
     * @param key
     */
    public synchronized void markStart(String key) {
        long startTime = SystemClock.elapsedRealtime();
        params.put(key + "start", startTime);
        FxLogger.debug("ApmParamsBuilder", "startTime =" + key + startTime);

    }

    /**
     * 结束计时
     *
     * @param key
     */
    public synchronized void markEnd(final String key) {
        // A key that already holds a value is left alone, so only the first markEnd after a start
        // counts. Example: a start at 1000 ms and an end at 1350 ms store "350", and a second
        // markEnd returns here.
        if (params.containsKey(key)) {
            return;
        }


        Object startTimeObj = params.get(key + "start");
        if (startTimeObj instanceof  Long && (long)(startTimeObj) > 0) {
            long startTime = (long) startTimeObj;


            long costTime = SystemClock.elapsedRealtime() - startTime;
            params.put(key, "" + costTime);
            FxLogger.debug("ApmParamsBuilder", "endTime costTime=" + key + costTime);
        } else {
            //异常情况
            params.remove(key);
        }

        params.remove(key + "start");
    }

    /**
     * @param key
     * @param value 其他参数
     */
    public synchronized void addParam(String key, String value) {
        // ConcurrentHashMap rejects null, so key and value must both be non-null.
        params.put(key, value);
    }


    @Override
    public String toString() {
        return "ApmParamsBuilder{" +
                "params=" + params +
                '}';
    }
}
