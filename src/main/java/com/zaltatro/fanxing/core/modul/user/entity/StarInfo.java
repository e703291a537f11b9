/*
 * Holds a host's level progress: the threshold values and icons for the current and next levels,
 * plus the current value as a double, all as public fields.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class StarInfo implements BaseEntity{

    /**
     * 当前主播财富值
     */
    public long starCurValue;

    /**
     * 当前主播等级icon
     */
    public String starCurIcon;

    /**
     * 下一级主播财富值
     */
    public long starNextValue;

    /**
     * 下一级主播等级icon
     */
    public String starNextIcon;

    /**
     * 当前财富值
     */
    public double starValue;

    @Override
    public String toString() {
        // Prints all five fields; the icons are in quotes and a null icon shows as null.
        return "StarInfo{" +
                "starCurValue=" + starCurValue +
                ", starCurIcon='" + starCurIcon + '\'' +
                ", starNextValue=" + starNextValue +
                ", starNextIcon='" + starNextIcon + '\'' +
                ", starValue=" + starValue +
                '}';
    }
}
