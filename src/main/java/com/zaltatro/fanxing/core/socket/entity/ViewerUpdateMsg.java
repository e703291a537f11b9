/*
 * Socket message whose content pairs an action id with viewer data holding two integer counts,
 * count and login; if data is absent it stays null.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class ViewerUpdateMsg extends SocketEntity {

    public Content content;

    public static class Content implements BaseEntity {

        public String actionId;
        public ViewerData data;


    }

    public static class ViewerData implements BaseEntity {

        public int count;
        public int login;
    }
}
