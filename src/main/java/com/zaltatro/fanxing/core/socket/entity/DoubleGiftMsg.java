/*
 * Socket message for a combo-style gift event. Its content records sender, receiver, gift, price,
 * combo state and animation type. copyMsg builds a DoubleGiftMsg with its own Content, so callers
 * can edit the copy's content without touching the original. The copy carries only content; the
 * inherited header fields (cmd, roomid, time and the rest) stay at their defaults. toString prints
 * only the content.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class DoubleGiftMsg extends SocketEntity{

    public Content content;

    @Override
    public String toString() {
        return "DoubleGiftMsg{" +
                "content=" + content +
                '}';
    }

    /**
     * Returns null when content is null, so callers must check the result. The copy is field by
     * field: strings point to the same immutable String objects. receiverUserLogo, type,
     * isWealthGod and isAllIn are not copied and keep their declared defaults (null, 0, 0, false).
     */
    public DoubleGiftMsg copyMsg() {
        if (this.content==null){
            return null;
        }
        DoubleGiftMsg doubleGiftMsg=new DoubleGiftMsg();
        // A fresh Content is required; sharing this.content would make edits to the copy appear in
        // the original.
        doubleGiftMsg.content=new Content();
        doubleGiftMsg.content.actionId=content.actionId;
        doubleGiftMsg.content.userId=content.userId;
        doubleGiftMsg.content.senderName=content.senderName;
        doubleGiftMsg.content.roomId=content.roomId;
        doubleGiftMsg.content.giftName=content.giftName;
        doubleGiftMsg.content.senderId=content.senderId;
        doubleGiftMsg.content.senderRichLevel=content.senderRichLevel;
        doubleGiftMsg.content.receiverId=content.receiverId;
        doubleGiftMsg.content.receiverName=content.receiverName;
        doubleGiftMsg.content.receiverRichLevel=content.receiverRichLevel;
        doubleGiftMsg.content.giftId=content.giftId;
        doubleGiftMsg.content.giftNum=content.giftNum;
        doubleGiftMsg.content.image=content.image;
        doubleGiftMsg.content.mobileImage=content.mobileImage;
        doubleGiftMsg.content.price=content.price;
        doubleGiftMsg.content.comboLevel=content.comboLevel;
        doubleGiftMsg.content.comboId=content.comboId;
        doubleGiftMsg.content.comboSum=content.comboSum;
        doubleGiftMsg.content.userLogo=content.userLogo;
        doubleGiftMsg.content.animType=content.animType;
        return doubleGiftMsg;
    }

    public static class Content implements BaseEntity{

        public String actionId;
        /**
         * Starts as an empty string rather than null in a new Content. copyMsg overwrites it with
         * the source's value, null included.
         */
        public String mobileImage = "";
        public String receiverUserLogo;
        public long senderId;
        public String giftName = "";
        public long receiverId;
        public int giftId;
        public String price;
        public String userLogo;
        public String receiverName;
        public String image;
        public String senderName = "";
        public int comboSum;
        public int userId;
        public int receiverRichLevel;
        public int giftNum;
        public int roomId;
        public String comboId;
        public int comboLevel;
        public int senderRichLevel;
        public int type;
        public int isWealthGod;
        /**
         * Single-byte animation selector; copyMsg copies it, but toString does not print it.
         */
        public byte animType;
        /**
         * Printed by toString but not copied by copyMsg, so a copy always reports false.
         */
        public boolean isAllIn;

        /**
         * Leaves out receiverUserLogo, type, isWealthGod and animType.
         */
        @Override
        public String toString() {
            return "Content{" +
                    "actionId='" + actionId + '\'' +
                    ", userId=" + userId +
                    ", senderName='" + senderName + '\'' +
                    ", roomId=" + roomId +
                    ", giftName='" + giftName + '\'' +
                    ", senderId=" + senderId +
                    ", senderRichLevel=" + senderRichLevel +
                    ", receiverId=" + receiverId +
                    ", receiverName='" + receiverName + '\'' +
                    ", receiverRichLevel=" + receiverRichLevel +
                    ", giftId=" + giftId +
                    ", giftNum=" + giftNum +
                    ", image='" + image + '\'' +
                    ", mobileImage='" + mobileImage + '\'' +
                    ", price='" + price + '\'' +
                    ", comboLevel=" + comboLevel +
                    ", comboId='" + comboId + '\'' +
                    ", comboSum=" + comboSum +
                    ", userLogo='" + userLogo + '\'' +
                    ", isAllIn=" + isAllIn +
                    '}';
        }

    }
}
