/*
 * Parcelable record of one mention message, holding the sender, video, comment and the list of
 * mentioned users. The list is parcelled through SVAtedUserEntity.CREATOR. The Parcel constructor
 * and writeToParcel form a pair whose field order must stay identical, with the list placed
 * between content and comment_id in both.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class SVMsgAtmeEntity implements Parcelable, BaseEntity {

    public long msg_id;
    public int type;
    public long kugouId;
    public long time; //unix时间戳
    public String nick_name;
    public String img;//头像
    public String video_id;
    public String video_cover;
    public String title; //视频标题
    public String content;
    public String comment_id;//评论id
    public List<SVAtedUserEntity> at_target_user_list;//艾特用户列表

    /**
     * Creates an instance with every field at its default value, 0 or null, for filling field by
     * field.
     */
    public SVMsgAtmeEntity(){

    }

    protected SVMsgAtmeEntity(Parcel in) {
        msg_id = in.readLong();
        type = in.readInt();
        kugouId = in.readLong();
        time = in.readLong();
        nick_name = in.readString();
        img = in.readString();
        video_id = in.readString();
        video_cover = in.readString();
        title = in.readString();
        content = in.readString();
        // Reads back the typed list written by writeTypedList; a list written as null comes back
        // as null.
        at_target_user_list = in.createTypedArrayList(SVAtedUserEntity.CREATOR);
        comment_id = in.readString();
    }

    public static final Creator<SVMsgAtmeEntity> CREATOR = new Creator<SVMsgAtmeEntity>() {
        @Override
        public SVMsgAtmeEntity createFromParcel(Parcel in) {
            return new SVMsgAtmeEntity(in);
        }

        @Override
        public SVMsgAtmeEntity[] newArray(int size) {
            return new SVMsgAtmeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(msg_id);
        p.writeInt(type);
        p.writeLong(kugouId);
        p.writeLong(time);
        p.writeString(nick_name);
        p.writeString(img);
        p.writeString(video_id);
        p.writeString(video_cover);
        p.writeString(title);
        p.writeString(content);
        // Must stay in this slot, after content and before comment_id, to match the read order in
        // the Parcel constructor.
        p.writeTypedList(at_target_user_list);
        p.writeString(comment_id);
    }
}
