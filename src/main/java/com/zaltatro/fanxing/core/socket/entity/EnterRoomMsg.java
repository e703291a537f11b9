/*
 * Room-entry socket message. Its content carries the entering user's id, nickname, rich level and
 * a welcome text that starts empty.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.fanxing.core.modul.liveroom.hepler.Ext;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 欢迎消息
 */

public class EnterRoomMsg extends SocketEntity {

    public Content content;
    public Ext extObject;


    public static class Content implements  BaseEntity {

        public String wellcomes = "";
        public int richlevel;
        public long userid;
        public String nickname;

        /**
         * The threshold is inclusive: richlevel 11 returns true and 10 returns false.
         */
        public boolean isBaron(){
            return this.richlevel>=11;
        }

    }

}
