/*
 * Turns a virtual-user entry event into an ordinary room-entry message. getEntromMsgFromVirtual
 * copies the header, nickname and user id into a new EnterRoomMsg with a fixed welcome template.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 虚拟用户进入房间
 */

public class VirtualUserEnterRoomMsg extends SocketEntity {

    public Content content;




    public static class Content implements BaseEntity {

        public String nickName;
        public long kugouId;
        public long userId;
    }

    /**
     * Returns null when content is null. The result's cmd is fixed at 201. gid, rpt, ext,
     * issecrect and kugouId are not carried over, and the new content's richlevel stays 0, so
     * isBaron returns false.
     */
    public EnterRoomMsg getEntromMsgFromVirtual() {
        if (this.content==null)
        {
            return  null;
        }
        EnterRoomMsg enterRoomMsg=new EnterRoomMsg();
        enterRoomMsg.cmd=201;
        enterRoomMsg.roomid=this.roomid;
        enterRoomMsg.senderid=this.senderid;
        enterRoomMsg.receiverid=this.receiverid;
        enterRoomMsg.time=this.time;
        enterRoomMsg.content=new EnterRoomMsg.Content();

        enterRoomMsg.content.nickname=this.content.nickName;
        enterRoomMsg.content.userid=this.content.userId;

        // Replaces the empty default with a fixed template literal that begins with the %nick
        // token.
        enterRoomMsg.content.wellcomes="%nick\u88ab\u6b4c\u58f0\u5438\u5f15\u8fdb\u623f";

        return enterRoomMsg;
    }
}
