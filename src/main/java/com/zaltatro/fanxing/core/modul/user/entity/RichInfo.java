/*
 * Holds a user's wealth level progress: the threshold values and icons for the current and next
 * levels, plus the current wealth value as a double. The fields are public and are also exposed
 * through plain getters.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class RichInfo implements BaseEntity {

    /*
    * 当前贵族财富值
    */
    public long richCurValue;
    /*
    * 当前贵族等级icon
    */
    public String richCurIcon;
    /*
    * 下一级贵族财富值
    */
    public long richNextValue;
    /*
    * 下一级贵族等级icon
    */
    public String richNextIcon;
    /*
    * 当前财富值
    */
    public double richValue;

    /**
     * The current level threshold is a long, while the user's own value in getRichValue is a
     * double, so comparing the two widens the long.
     */
    public long getRichCurValue() {
        return richCurValue;
    }

    public String getRichCurIcon() {
        return richCurIcon;
    }

    public long getRichNextValue() {
        return richNextValue;
    }

    public String getRichNextIcon() {
        return richNextIcon;
    }

    public double getRichValue() {
        return richValue;
    }

    @Override
    public String toString() {
        // Icons are printed in quotes and numbers without them; a null icon prints as null.
        return "RichInfo{" +
                "richCurValue=" + richCurValue +
                ", richCurIcon='" + richCurIcon + '\'' +
                ", richNextValue=" + richNextValue +
                ", richNextIcon='" + richNextIcon + '\'' +
                ", richValue=" + richValue +
                '}';
    }
}
