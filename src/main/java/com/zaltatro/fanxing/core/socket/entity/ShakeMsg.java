/*
 * Socket message that keeps its fields at the top level instead of in a content object. It holds
 * the action id, sender, lists of gift names, counts and images, the user id, type, count, two
 * tips, a gift link, rich level and coin worth.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.fanxing.core.modul.liveroom.hepler.Ext;

import java.util.List;

/**
 * 摇一摇消息
 */

public class ShakeMsg extends SocketEntity {

    public Ext extObject;

    public String actionId;
    public String sendername;
    public List<String> giftname;
    public List<String> giftNum;
    public List<String> giftimg;
    public long userId;
    public int type;
    public int num;
    public String tip;
    public String ChatTip;
    public String giftUrl;
    public int richLevel;
    public int worthCoin;//价值




    /**
     * Leaves out richLevel and worthCoin. It prints extObject under the label ext, which is not
     * the inherited ext string.
     */
    @Override
    public String toString() {

        return "ShakeMsg{" +
                "actionId='" + actionId + '\'' +
                ", sendername='" + sendername + '\'' +
                ", giftname=" + giftname +
                ", giftNum=" + giftNum +
                ", giftimg=" + giftimg +
                ", userId=" + userId +
                ", type=" + type +
                ", num=" + num +
                ", tip='" + tip + '\'' +
                ", ChatTip='" + ChatTip + '\'' +
                ", giftUrl='" + giftUrl + '\'' +
                ", ext=" + extObject +
                '}';
    }
}
