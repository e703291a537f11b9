/*
 * Chaining helper that writes one rate-time APM data segment into the ApmManager singleton. Each
 * with-method stores a time, a string parameter or a success flag under the enum given at
 * construction, then returns this. The constructor rejects a null enum or one that is not
 * rate-time, so every later call works on a valid segment. Ending goes through addLong rather than
 * putLong, which leaves combining it with earlier values to the manager.
 */
package com.zaltatro.fanxing.core.apm;

/**
 * 率时统计助手
 */
public class RateTimeRecorder {
    private ApmDataEnum dataEnum;
    private ApmManager sampler;

    /**
     * 此建造器最终将进入率时统计类型
     *
     * @param dataEnum
     */
    public RateTimeRecorder(ApmDataEnum dataEnum) {
        if (dataEnum == null || !dataEnum.isRateTime()) {
            throw new IllegalArgumentException("ApmDataEnum must be APM_REQUEST.RATE_TIME");
        }
        this.dataEnum = dataEnum;
        this.sampler = ApmManager.getInstance();
    }

    public RateTimeRecorder withTime(long start) {
        sampler.putLong(dataEnum, start);

        return this;
    }

    public RateTimeRecorder start() {
        // Passes -2L as the start time; how the manager's putLong treats that value is decided
        // there.
        return withTime(-2L);
    }

    /**
     * 以指定时间结束记录
     *
     * @param end
     */
    public void endAt(long end) {
        sampler.addLong(dataEnum, end);
    }

    /**
     * 以默认时间结束记录
     */
    public void end() {
        // Uses the same -2L convention as start, but hands it to addLong.
        endAt(-2L);
    }


    /**
     * 将key-value值写入该数据段
     *
     * @param key
     * @param value
     * @return
     */
    public RateTimeRecorder withParam(String key, String value) {
        sampler.putStrings(dataEnum, key, value);
        return this;
    }

    /**
     * @param type 为 2 时记为 E3，否则记为 E2，写入 te 字段
     * @return
     */
    public RateTimeRecorder withType(int type) {
        String approach;
        switch (type) {
            case 2: {
                approach = "E3";
                break;
            }
            default: {
                approach = "E2";
                break;
            }
        }
        sampler.putStrings(dataEnum, "te", approach);

        return this;
    }


    /**
     * 最终数值，写入 fs 字段
     *
     * @param <T>
     */
    public <T> RateTimeRecorder withValue(T data) {
        sampler.putStrings(dataEnum, "fs", String.valueOf(data));

        return this;
    }

    /**
     * 是否成功标志
     *
     * @param success
     * @return
     */
    public RateTimeRecorder withFlag(boolean success) {

        sampler.putFlag(dataEnum, success);

        return this;
    }

}
