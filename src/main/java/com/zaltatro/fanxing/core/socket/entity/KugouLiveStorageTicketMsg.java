/*
 * Socket message whose content gives an item id and quantity, a text message, and separate mobile
 * and desktop links. All three strings start empty.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class KugouLiveStorageTicketMsg extends SocketEntity {

    public Content content;

    public static class Content implements BaseEntity {

        public long itermId;
        public long itermNum;
        public String mobileUrl = "";
        public String contentMsg = "";
        public String pcUrl = "";
    }
}
