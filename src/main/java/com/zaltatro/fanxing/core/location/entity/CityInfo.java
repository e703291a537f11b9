/*
 * Plain data record for one city with several ids and a display name, usable wherever a BaseEntity
 * is expected.
 */
package com.zaltatro.fanxing.core.location.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class CityInfo implements BaseEntity {
    public String areaId;
    public String cityCode;
    public String cityName;
    public String fxCityId;
    public String gaodeCode;

    public CityInfo() {
    }

    /**
     * Fills only the area id, gaode code and name; cityCode and fxCityId stay null.
     */
    public CityInfo(String areaId, String gaodeCode, String cityName) {
        this.areaId = areaId;
        this.gaodeCode = gaodeCode;
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        return "CityInfo{areaId='" + this.areaId + '\'' + ", cityCode='" + this.cityCode + '\'' + ", cityName='" + this.cityName + '\'' + ", fxCityId='" + this.fxCityId + '\'' + ", gaodeCode='" + this.gaodeCode + '\'' + '}';
    }
}
