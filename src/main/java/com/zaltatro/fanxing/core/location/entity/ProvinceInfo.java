package com.zaltatro.fanxing.core.location.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * A province entry with its cities, held as BaseEntity so the same list type can carry
 * CityInfo items.
 */
public class ProvinceInfo implements BaseEntity {
    public String areaId;
    public String areaName;
    public List<BaseEntity> cityInfoList;

    @Override
    public String toString() {
        return "areaId = " + this.areaId + ", areaName = " + this.areaName + ", cityList = " + this.cityInfoList;
    }
}
