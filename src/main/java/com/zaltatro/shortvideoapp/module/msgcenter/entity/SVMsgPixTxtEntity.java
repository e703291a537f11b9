/*
 * Data item for one picture-and-text assistant message. Its display type is derived from
 * action_type and img, and its identity for equals and hashCode is its id alone.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 图文消息obj
 *
 */
public class SVMsgPixTxtEntity implements BaseEntity {

    public long id;
    public String img = "";
    public String title = "";
    public String content = "";
    public int action_type;
    public long create_time;
    public ExtraParams extra;

    private int msgTypeId = 1;
    /**
     * Derives the type on each call. action_type 112 gives 2, and 119, 120 or 122 give 6.
     * Otherwise an empty img gives 3 and anything else gives 1.
     */
    public int getMsgTypeId(){
        if(action_type == 112) {
            msgTypeId = 2;
        } else if(action_type == 119 || action_type == 120 || action_type == 122){
            msgTypeId = 6;
        } else if(TextUtils.isEmpty(img)){
            msgTypeId = 3;
        } else {
            msgTypeId = 1;
        }
        return msgTypeId;
    }

    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public class ExtraParams implements BaseEntity{
        public String videoId = "";
        public String topicId = "";
        public String activityUrl = "";
        public String audio_id = "";
        public String user_audio_id = "";
        public String oriVideoId = ""; //原视频id
        public String event = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SVMsgPixTxtEntity)) return false;

        SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) o;

        // Equality by id lets List.indexOf match a reloaded message with its earlier copy, as
        // mergeList in SVMsgPicTxtListPresenter relies on.
        return id == entity.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For example, id 0x100000002 XOR 1 gives 0x100000003,
        // which casts to int 3.
        return (int) (id ^ (id >>> 32));
    }
}
