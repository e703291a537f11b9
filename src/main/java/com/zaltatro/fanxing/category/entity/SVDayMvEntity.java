/*
 * An OpusInfo that reports the "DATA_TYPE_DAY_MV" category row tag.
 */
package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class SVDayMvEntity extends OpusInfo {

    public String getData_type() {
        return "DATA_TYPE_DAY_MV";
    }
}
