/*
 * Describes one operations slot in the short-video feed: an image, two titles, a module string, an
 * action code and an Extra block of target details. The TYPE_ constants name the action codes, and
 * the Extra field comments pair each value with a target such as a topic, a live room, a video or
 * an H5 link. Outer fields are public with getters only.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Description : 短视频运营位
 */
public class ShortVideoWrittenChainsEntity implements BaseEntity {

    public static final int TYPE_SHORT_VIDEO_TOPIC_DETAIL = 0x01;//话题详情页
    public static final int TYPE_SHORT_VIDEO_TOPIC_LIST = 0x02;//话题二级列表页
    public static final int TYPE_LIVE_ROOM_MOBILE_LIVE = 0x03;//移动开播主直播间
    public static final int TYPE_LIVE_ROOM_PC_LIVE = 0x04;//PC开播主直播间
    public static final int TYPE_SHORT_VIDEO_PLAY = 0x05;//短视频播放页
    public static final int TYPE_H5_PAGE = 0x06;//H5 or 运营页面

    public String img = "";
    public String title1 = "";
    public String title2 = "";
    public String module = "";
    /**
     * Defaults to 0, which matches none of the TYPE_ codes above.
     */
    public int action_type;
    /**
     * Stays null until assigned, so callers of getParams must handle null.
     */
    public Extra params;

    public String getImg() {
        return img;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getModule() {
        return module;
    }

    public Extra getParams() {
        return params;
    }

    /**
     * Exposes private fields through getters only, and some getter names differ from the fields
     * they return, e.g. getLiveRoomCover returns cover and getLiveRoomid returns room_id.
     */
    public static class Extra implements BaseEntity {
        private String topic_id = "";//话题id
        private long kugou_id;
        private String cover = "";//直播间封面
        private long room_id;//直播间id
        private String video_id = "";//视频id
        private String link = "";//H5地址

        public String getTopicId() {
            return topic_id;
        }

        public long getKugouId() {
            return kugou_id;
        }

        public String getLiveRoomCover() {
            return cover;
        }

        public long getLiveRoomid() {
            return room_id;
        }

        public String getVideoId() {
            return video_id;
        }

        public String getLink() {
            return link;
        }


    }
}
