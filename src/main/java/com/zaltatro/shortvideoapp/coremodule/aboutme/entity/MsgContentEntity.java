/*
 * Message record that can be passed as a Android Parcelable and that compares by nickname only.
 * The Parcel constructor reads msg_id, nick_name, content, title and type in exactly the order
 * writeToParcel writes them. CREATOR routes createFromParcel and newArray through helper methods
 * to that constructor and to array allocation. Because equals and hashCode look only at nick_name,
 * list operations such as contains and remove treat two messages with the same nickname as one
 * entry.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * <p/> 消息内容
 */

public class MsgContentEntity implements Parcelable, BaseEntity {
    public long msg_id;
    /**
     * Defaults to an empty string so equals and hashCode work on instances built with the no-arg
     * constructor.
     */
    public String nick_name = "";
    public String content = "";
    public String title = "";
    public int type;

    public MsgContentEntity() {
    }

    /**
     * Leaves type at 0, so callers that need a type set it afterwards.
     */
    public MsgContentEntity(long msg_id, String nick_name, String content, String title) {
        this.msg_id = msg_id;
        this.nick_name = nick_name;
        this.content = content;
        this.title = title;
    }

    protected MsgContentEntity(Parcel in) {
        msg_id = in.readLong();
        nick_name = in.readString();
        content = in.readString();
        title = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msg_id);
        dest.writeString(nick_name);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MsgContentEntity> CREATOR = new Parcelable.Creator<MsgContentEntity>() {
        public MsgContentEntity createEntity(Parcel in) {
            return new MsgContentEntity(in);
        }

        public MsgContentEntity[] createEntityArray(int size) {
            return new MsgContentEntity[size];
        }

        @Override
        public MsgContentEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public MsgContentEntity[] newArray(int size) {
            return createEntityArray(size);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MsgContentEntity)) return false;
        MsgContentEntity that = (MsgContentEntity) o;
        // 只用nickname来判定
        return nick_name.equals(that.nick_name);
    }

    @Override
    public int hashCode() {
        // 只用nickname来判定
        return nick_name.hashCode();
    }
}
