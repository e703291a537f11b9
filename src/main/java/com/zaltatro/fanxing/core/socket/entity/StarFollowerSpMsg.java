/*
 * Like the follower message, but level is replaced by day and spType. Gson's SerializedName binds
 * each field to its JSON key.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class StarFollowerSpMsg extends SocketEntity {

    public Content content;


    public static class Content implements BaseEntity {

        @SerializedName("roomId")
        public int roomId;

        @SerializedName("richLevel")
        public int richLevel;

        @SerializedName("sendername")
        public String senderName;

        /**
         * The JSON key userid is all lower-case, unlike the field userId; Gson matches on the
         * annotation, not on the field name.
         */
        @SerializedName("userid")
        public int userId;

        @SerializedName("day")
        public int day;

        @SerializedName("spType")
        public int spType;

    }

}
