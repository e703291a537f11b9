/*
 * Socket message whose content gives a room id and an integer layout code.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class PcChangeStreamMsg extends SocketEntity {

    public Content content;


    public static class Content implements BaseEntity {

        public int layout;
        public int roomId;
    }
}
