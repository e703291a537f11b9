/*
 * City record whose toString joins code, index letter and name with " : ", printing "null" for any
 * unset field.
 */
package com.zaltatro.fanxing.modul.category.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class CityInfo implements BaseEntity {

    public String cityCode;
    public String indexLetter;
    public String cityName;

    @Override
    public String toString() {
        return cityCode + " : " + indexLetter + " : " + cityName;
    }
}
