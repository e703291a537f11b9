/*
 * Socket message whose content reports a send event: show and effect flags, a running total, a
 * count, a combo count and id, and the sender's nickname, id and rich level, plus starFansLevel.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class StarSendMsg extends SocketEntity {

    public Content content;

    public static class Content implements BaseEntity {

        public int isshow;
        public int effect;
        public long total;
        public int num;
        public int combo;
        public String nickname;
        public long userid;
        public int richlevel;
        public String comboId;
        public int starFansLevel; //守护者等级
    }
}
