/*
 * Plain data item for one co-performance message. String fields start non-null, video_id starts as
 * "0" rather than empty, and time is a unix timestamp.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 短视频合演消息item
 *
 */
public class SVMsgCostarEntity implements BaseEntity {

    public long msg_id;
    public long kugou_id;
    public String nick_name = "";
    public String video_id = "0";
    public String video_cover = "";
    public String target_video_title = "";
    public String title = "";
    public String desc = "";
    public long time; //unix时间戳

}
