/*
 * Plain data record for one area: numeric id, code and position, plus a name and a status.
 */
package com.zaltatro.fanxing.modul.category.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AreaInfo implements BaseEntity {
    public int status;
    public int areaId;
    public String areaName;
    public int areaCode;
    public int areaPosition;
}
