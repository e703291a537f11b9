/*
 * Groups a list of provinces, held as AreaInfo records, under one position id and name.
 */
package com.zaltatro.fanxing.modul.category.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class AreaListInfo implements BaseEntity{

    //地区Id
    public int positionId;

    //地区名字
    public String positionName;

    //省份列表
    public List<AreaInfo> provinceList;
    
}
