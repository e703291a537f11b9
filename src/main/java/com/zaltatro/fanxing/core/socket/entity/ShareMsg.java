/*
 * Socket message whose content carries a notice type, level and text, plus the inviter's name and
 * two ids. Both text fields start empty.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class ShareMsg extends SocketEntity {

    public Content content;


    public static class Content implements  BaseEntity {

        public int noticeType;
        public int noticeLevel;
        public String noticeInfo = "";
        public long inviterUserId;
        public String inviterName = "";
        public long inviterKugouId;
    }
}
