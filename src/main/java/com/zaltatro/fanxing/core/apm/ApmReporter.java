package com.zaltatro.fanxing.core.apm;

/**
 * Every call is keyed by an ApmDataEnum, so each data segment keeps its own strings, times and
 * flags.
 */
public interface ApmReporter {

    /**
     * 根据枚举标记一个数据段
     *
     * @param dataEnum
     * @param key
     * @param value
     */
    void putStrings(ApmDataEnum dataEnum, String key, String value);

    /**
     * 根据枚举获取上报计时
     *
     * @param dataEnum
     * @param currentTime
     */
    void putLong(ApmDataEnum dataEnum, long currentTime);

    /**
     * 根据枚举获取上报次数
     *
     * @param dataEnum
     * @param status
     */
    void putFlag(ApmDataEnum dataEnum, boolean status);

    /**
     * 上报网络质量包
     *
     * @param wrapper
     */
    void reportNetQuality(NetQualityEntity wrapper);


    /**
     * 是否存在记录
     *
     * @param dataEnum
     * @return
     */
    boolean hasValue(ApmDataEnum dataEnum);

    /**
     * 计时更新单独逻辑， 统计成品率多次
     *
     * @param dataEnum
     * @param update
     */
    void addLong(ApmDataEnum dataEnum, long update);

    /**
     * 判断是否记录过该标记
     *
     * @param dataEnum
     * @return
     */
    boolean isFlagSet(ApmDataEnum dataEnum);

    /**
     * 更新记录时间
     *
     * @param dataEnum
     * @param time
     */
    void updateLong(ApmDataEnum dataEnum, long time);

    /**
     * 判断这个数据段是否需要计时
     *
     * @param dataEnum
     * @return
     */
    boolean isTimed(ApmDataEnum dataEnum);

    /**
     * 表明记录结束
     *
     * @param dataEnum
     */
    void markEnd(ApmDataEnum dataEnum);
}
