/*
 * Carries one area or city selection. The two-argument constructor leaves selectType at its
 * default 0, which equals SELECT_CITY, and leaves areaId and areaName null.
 */
package com.zaltatro.fanxing.modul.category.area;

public class AreaSelectInfo {
    public static final int SELECT_CITY = 0;
    public int selectType;

    public String areaId;
    public String areaName;
    public String cityCode;
    public String cityName;

    public AreaSelectInfo(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public AreaSelectInfo(int type, String areaId, String areaName, String cityCode, String cityName) {
        this.selectType = type;
        this.areaId = areaId;
        this.areaName = areaName;
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        // Any selectType other than SELECT_CITY (0) prints as SELECT_PROVINCE, so type 1 gives
        // "SELECT_TYPE = SELECT_PROVINCE".
        return "SELECT_TYPE = " + (selectType == SELECT_CITY ? "SELECT_CITY" : "SELECT_PROVINCE") + ", areaId = " + areaId + ", areaName = " + areaName
                + ", cityCode = " + cityCode + ", cityName = " + cityName;
    }
}
