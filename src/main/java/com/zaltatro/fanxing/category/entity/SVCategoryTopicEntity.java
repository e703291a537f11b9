/*
 * Wraps a list of BannerIndexEntity items and reports "DATA_TYPE_TOPIC", the same tag that
 * createBannerDatas gives its row.
 */
package com.zaltatro.fanxing.category.entity;

import com.zaltatro.fanxing.core.modul.livehall.entity.BannerIndexEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class SVCategoryTopicEntity implements BaseEntity {

    public List<BannerIndexEntity> bannerEntities;

    public String getData_type(){
        return "DATA_TYPE_TOPIC";
    }

}
