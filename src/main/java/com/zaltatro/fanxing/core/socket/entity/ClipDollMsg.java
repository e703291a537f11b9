/*
 * Socket message whose content describes a gift event: sender and receiver names and levels, gift
 * name and count, room, star and user ids, and separate desktop and mobile links.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class ClipDollMsg extends SocketEntity {

    public Content content;


    public static class Content implements BaseEntity {

        public String link;
        public String starId;
        public String userId;
        public long kugouId;
        public long roomId;
        public int starRichLevel;
        public String giftName;
        public String receiverName;
        public int richLevel;
        public int giftNum;
        public String senderName;
        public String mobileLink;
        public String actionId;
        public int isRealGift;

    }
}
