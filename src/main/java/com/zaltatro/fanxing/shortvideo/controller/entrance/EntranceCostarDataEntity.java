/*
 * Carries one multi-show data object and an error message; data stays null until something assigns
 * it.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;

/**
 * 合拍数据实体
 */
public class EntranceCostarDataEntity implements BaseEntity {

    public SVMultiShowData data = null;
    public String errorMsg;
}
