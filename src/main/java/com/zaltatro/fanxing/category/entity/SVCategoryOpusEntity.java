/*
 * An OpusInfo that reports the "DATA_TYPE_NORMAL_MV" category row tag.
 */
package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class SVCategoryOpusEntity extends OpusInfo {


    public String getData_type() {
        return "DATA_TYPE_NORMAL_MV";
    }
}
