/*
 * System broadcast socket message, nested as Content and then Data. Two predicates decide whether
 * the broadcast text shows in the public chat or the private chat. Each walks the nesting with
 * null checks, then requires non-empty text and the matching flag string equal to "1".
 */
package com.zaltatro.fanxing.core.socket.entity;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.io.Serializable;

public class SystemBroadcastMsg extends SocketEntity implements Serializable {

    public final static int SYSTEM_BROADCAST_ACTION_ID = 1;

    public Content content;

    /**
     * Example: publicChat "1" with text "hi" returns true. publicChat "true" or "", empty text, or
     * a null data object returns false. Calling "1".equals on the constant keeps a null flag from
     * throwing.
     */
    public boolean isShowInPublicChat() {
        return content != null && content.data != null && "1".equals(content.data.publicChat) && !TextUtils.isEmpty(content.data.content);
    }

    /**
     * Same checks as isShowInPublicChat but on privateChat, so one broadcast can show in both
     * chats, in either one, or in neither.
     */
    public boolean isShowInPrivateChat() {
        return content != null && content.data != null && "1".equals(content.data.privateChat) && !TextUtils.isEmpty(content.data.content);
    }

    public static class Content implements BaseEntity {

        public int actionId;
        public Data data;

        public static class Data implements BaseEntity {

            /**
             * Every Data field starts non-null, so string calls on a freshly built Data do not
             * meet null. appLinkType and the final id field start at "0" rather than empty.
             */
            public String broadcastId = "";
            public String content = "";
            public String url = "";
            public String startTime = "";
            public String endTime = "";
            public String frequency = "";
            public String publicChat = "";
            public String privateChat = "";

            public String appUrl = "";
            public String inRoomShow = "";

            public String appLinkType = "0";
            public String appRoomType = "";
            public String appLink = "";
            public String appCllectionTitle = "";
            public String appRoomId = "";
            public String appCllectionId = "";
            public String appTopicNums = "";
            public String kugouId = "0";
        }
    }
}
