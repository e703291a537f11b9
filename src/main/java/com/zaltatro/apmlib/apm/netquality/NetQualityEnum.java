/*
 * Two sampling categories. Each carries a data type code and a pick-up flag that is computed once,
 * when the enum class initialises. Both use type 46001 and a flag of true. getValidPercent clamps
 * a fraction into the range 0 to 1.
 */
package com.zaltatro.apmlib.apm.netquality;

public enum NetQualityEnum {
    BUSINESS(46001, isPickUpForBusiness()),
    STATISTICS(46001, isPickUpForStatistics());


    /**
     * 是否需要采样
     */
    private boolean isPickUp;

    /**
     * 数据类型
     */
    private int type;

    NetQualityEnum(int type, boolean isPickUp) {
        this.type = type;
        this.isPickUp = isPickUp;
    }

    public boolean isPickUp() {
        return isPickUp;
    }

    public int getType() {
        return type;
    }

    /**
     * 获取正常的百分比（0~1）
     */
    public static float getValidPercent(float percent) {
        // An input of 1.5 gives 1 and -0.2 gives 0. NaN fails both comparisons and is returned
        // unchanged.
        float validPercent;
        if (percent > 1) {
            validPercent = 1;
        } else if (percent < 0) {
            validPercent = 0;
        } else {
            validPercent = percent;
        }
        return validPercent;
    }


    public static boolean isPickUpForBusiness() {
        return true;
    }

    public static boolean isPickUpForStatistics() {
        return true;
    }


}
