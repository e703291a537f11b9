/*
 * Socket message carrying one private chat exchange. The shared header comes from SocketEntity,
 * and content holds both parties' ids, names and levels plus the chat text.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.fanxing.core.modul.liveroom.hepler.Ext;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 私聊消息
 */

public class ChatMsg extends SocketEntity {

    public Content content;
    /**
     * Typed extension data, kept separate from the raw ext string inherited from SocketEntity.
     */
    public Ext extObject;


    public static class Content implements  BaseEntity {

        public long receiverid;
        public int senderid;
        public long seq;
        public int senderrichlevel;
        public int issecrect;
        public String chatmsg;
        public int receiverrichlevel;
        public long senderkugouid;
        public int senderviplevel;
        public String sendername;
        public String receivername;

    }

}
