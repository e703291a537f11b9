/*
 * Holds one star tag: an id and name, plus color and key strings for its display.
 */
package com.zaltatro.fanxing.core.modul.liveroom.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 星标
 */

public class StarTag implements BaseEntity {

    public int tagsId;
    public String tagsName;

    /**
     * 标签展示，根据tagsColor、tagsKey来实现不同颜色、类型版本标签
     */
    public String tagsColor;
    public String tagsKey;

}
