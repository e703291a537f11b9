package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 音频目录实体
 */
public class AudioCatalog implements BaseEntity{
    /**
     * 目录id
     */
    public int id;
    /**
     * 目录名称
     */
    public String name;
    /**
     * 目录图片url
     */
    public String ico;

    /**目录的标记
     * */
    public int flag;

}
