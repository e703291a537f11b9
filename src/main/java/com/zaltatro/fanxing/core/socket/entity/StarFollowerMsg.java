/*
 * Socket message whose content gives a room id, rich level, sender name, user id and level. Gson's
 * SerializedName binds each field to its JSON key.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class StarFollowerMsg extends SocketEntity {

    public Content content;


    public static class Content implements BaseEntity{

        @SerializedName("roomId")
        public int roomId;

        @SerializedName("richLevel")
        public int richLevel;

        /**
         * The JSON key is lower-case sendername while the field is senderName. Renaming the field
         * does not affect parsing, but changing the annotation does.
         */
        @SerializedName("sendername")
        public String senderName;

        @SerializedName("userid")
        public int userId;

        @SerializedName("level")
        public int level;
    }
}
