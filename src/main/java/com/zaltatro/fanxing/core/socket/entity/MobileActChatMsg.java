/*
 * Socket message for an activity announcement. Its content carries the acting user's id, nickname
 * and rich level, the activity and award names, gift name and count, five text segments, the
 * current and next phase, and a link.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class MobileActChatMsg extends SocketEntity {

    public Content content;


    public static class Content implements BaseEntity {

        public String richIcon;
        /**
         * This count is text, unlike the integer gift counts in the other messages.
         */
        public String giftNum;
        public String text1;
        public String text2;
        public String text3;
        public String text4;
        public String text5;
        public String awardName;
        public String actionId;
        public String actName;
        public long userId;
        public String giftName;
        public String link;
        public int richLevel;
        public String nickName;
        public String nextPhase;
        public String currentPhase;
    }
}
