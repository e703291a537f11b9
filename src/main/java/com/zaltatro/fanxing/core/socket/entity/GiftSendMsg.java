/*
 * Socket message for a sent gift. Besides the inherited header it holds sender and receiver ids at
 * the top level, and a Content with the gift, both parties, display assets and event fields.
 * Content's two predicates classify the gift by string fields: isAlbum checks actionId and
 * isSongGift checks eventFrom. Both call equals on those fields, so they need them non-null; the
 * empty-string defaults give that on a freshly built Content.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 礼物赠送消息
 */

public class GiftSendMsg extends SocketEntity {

    public Content content;
    /**
     * These top-level ids are separate from the ids inside content; toString prints both.
     */
    public long senderkugouid;
    public long receiverkugouid;

    @Override
    public String toString() {
        return "GiftSendMsg{" +
                "content=" + content +
                ", senderkugouid=" + senderkugouid +
                ", receiverkugouid=" + receiverkugouid +
                '}';
    }

    public static class Content implements  BaseEntity {

        public String senderUserLogo;
        public String userid;
        public String sendername = "";
        public String userLogo;
        public String giftname = "";
        public long senderid;
        public int senderrichlevel;
        public String receiverUserLogo;
        public long receiverid;
        public String receivername = "";
        /**
         * Unlike senderrichlevel this is a String, so toString prints it in quotes.
         */
        public String receiverrichlevel;
        public int giftid;
        public int num;
        public int lastNum;
        public int type;
        public String token;
        public String image;
        public String mobileImage = "";
        public String giftMobileUrl;
        /**
         * The empty default keeps isAlbum from calling equals on null when actionId was never set;
         * an explicit null assignment would still throw NullPointerException.
         */
        public String actionId= "";
        public String giftimg;
        public String giftUrl;
        public int isWealthGod;
        public String shape;
        public String tip;
        public String nickname;
        public int richlevel;
        public int burstClick;
        public int interval;
        public int price;
        /**
         * The empty default makes isSongGift return false instead of throwing when no source is
         * set.
         */
        public String eventFrom = "";
        public int happyObj;
        public int happyType;

        /**
         * True only for the exact, case-sensitive values "digitAlbum" or "anchorAlbum";
         * "DigitAlbum" or "" give false.
         */
        public boolean isAlbum() {// 专辑商品
            return actionId.equals("digitAlbum") || actionId.equals("anchorAlbum");
        }

        /**
         * Leaves out receiverUserLogo and isWealthGod, and quotes the int type, so type 3 prints
         * as type='3'.
         */
        @Override
        public String toString() {
            return "Content{" +
                    "actionId='" + actionId + '\'' +
                    ", token='" + token + '\'' +
                    ", giftname='" + giftname + '\'' +
                    ", senderid=" + senderid +
                    ", sendername='" + sendername + '\'' +
                    ", senderrichlevel=" + senderrichlevel +
                    ", receiverid=" + receiverid +
                    ", receivername='" + receivername + '\'' +
                    ", receiverrichlevel='" + receiverrichlevel + '\'' +
                    ", giftid=" + giftid +
                    ", num=" + num +
                    ", lastNum=" + lastNum +
                    ", type='" + type + '\'' +
                    ", image='" + image + '\'' +
                    ", giftimg='" + giftimg + '\'' +
                    ", mobileImage='" + mobileImage + '\'' +
                    ", shape='" + shape + '\'' +
                    ", giftUrl='" + giftUrl + '\'' +
                    ", giftMobileUrl='" + giftMobileUrl + '\'' +
                    ", tip='" + tip + '\'' +
                    ", happyObj=" + happyObj +
                    ", happyType=" + happyType +
                    ", userid='" + userid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", richlevel=" + richlevel +
                    ", burstClick=" + burstClick +
                    ", price=" + price +
                    ", interval=" + interval +
                    ", senderUserLogo='" + senderUserLogo + '\'' +
                    ", userLogo='" + userLogo + '\'' +
                    ", eventFrom='" + eventFrom + '\'' +
                    '}';
        }

        /**
         * Exact, case-sensitive match on "song"; the default empty eventFrom gives false.
         */
        public boolean isSongGift() {
            return eventFrom.equals("song");
        }
    }
}
