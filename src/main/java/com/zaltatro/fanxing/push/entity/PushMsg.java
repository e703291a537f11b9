/*
 * Push message model that is built from a MiPush message or restored from a Parcel so it can be
 * passed in Intents or Bundles. parseMessage copies known keys from the MiPush extra map and
 * replaces missing values with defaults.
 */
package com.zaltatro.fanxing.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.model.entity.BaseEntity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

public class PushMsg implements Parcelable, BaseEntity {
    /**
     * 消息id
     */
    public String fx_msgId;
    /**
     * 消息类型
     */
    public String fx_type;
    /**
     * 消息扩展
     */
    public String fx_extras;
    /**
     * 小米推送的消息id
     */
    public String gid;
    /**
     * 推送标签
     */
    public String pushTag;
    /**
     * Unlike the other fields, this one is read from the extra key "fxId" and has no doc comment.
     */
    public String fxId;
    /**
     * 酷狗id
     */
    public String kgId;
    /**
     * 房间id
     */
    public String roomId;

    public PushMsg() {
    }

    /**
     * The result is never null, and all fields stay null when the message has no extra map. In
     * that case pushTag also stays null, because it is set only inside the extra branch.
     */
    public static PushMsg parseMessage(MiPushMessage miPushMessage, String pushTag) {
        PushMsg msg = new PushMsg();
        Map<String, String> extra = miPushMessage.getExtra();
        if (extra != null) {
            msg.fx_msgId = extra.get("fx_msgId");
            // A missing message id becomes "-1", while the other missing string fields become "".
            msg.fx_msgId = msg.fx_msgId == null ? "-1" : msg.fx_msgId;
            msg.fx_type = extra.get("fx_type");
            msg.fx_type = msg.fx_type == null ? "" : msg.fx_type;
            msg.fx_extras = extra.get("fx_extras");
            msg.fx_extras = msg.fx_extras == null ? "" : msg.fx_extras;
            // gid comes from the MiPush message id itself, not from the extra map.
            msg.gid = miPushMessage.getMessageId();
            msg.gid = msg.gid == null ? "" : msg.gid;
            msg.fxId = extra.get("fxId");
            msg.fxId = msg.fxId == null ? "" : msg.fxId;
            // kgId is read from the extra key "kugouId", not "kgId".
            msg.kgId = extra.get("kugouId");
            msg.kgId = msg.kgId == null ? "" : msg.kgId;
            msg.roomId = extra.get("roomId");
            msg.roomId = msg.roomId == null ? "" : msg.roomId;
            msg.pushTag = pushTag;
        }
        return msg;
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them; swapping two lines
     * would put values in the wrong fields.
     */
    protected PushMsg(Parcel in) {
        fx_msgId = in.readString();
        fx_type = in.readString();
        fx_extras = in.readString();
        gid = in.readString();
        pushTag = in.readString();
        fxId = in.readString();
        kgId = in.readString();
        roomId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fx_msgId);
        dest.writeString(fx_type);
        dest.writeString(fx_extras);
        dest.writeString(gid);
        dest.writeString(pushTag);
        dest.writeString(fxId);
        dest.writeString(kgId);
        dest.writeString(roomId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR to rebuild PushMsg objects and arrays from a
     * Parcel.
     */
    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };
}
