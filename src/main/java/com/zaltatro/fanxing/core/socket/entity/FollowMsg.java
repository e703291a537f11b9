/*
 * Socket message whose content reports a follow action: an action type code plus the acting user's
 * ids, nickname and rich level.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class FollowMsg extends SocketEntity {

    public Content content;


    public static class Content implements BaseEntity {


        public int actionType;
        public long userId;
        public long userKugouId;
        public String nickName;
        public int richlevel;
    }
}
