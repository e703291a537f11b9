/*
 * Plain holder for one singer category: a name, sex_type and area_type.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SingerCatalogEntity implements BaseEntity {

    public String name;
    public int sex_type;
    public String area_type;
}
