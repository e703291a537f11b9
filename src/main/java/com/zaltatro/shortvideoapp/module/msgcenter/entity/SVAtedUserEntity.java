/*
 * Parcelable record of one mentioned user: id, nickname and position index. writeToParcel and the
 * Parcel constructor must handle the three fields in the same order (long, string, int), or
 * unparcelling yields shifted values.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVAtedUserEntity implements Parcelable , BaseEntity{
    public long kugouId;
    public String nick_name;
    public int index;//下标

    protected SVAtedUserEntity(Parcel in) {
        kugouId = in.readLong();
        nick_name = in.readString();
        index = in.readInt();
    }

    /**
     * Used by Parcel.createTypedArrayList when SVMsgAtmeEntity rebuilds its list of mentioned
     * users.
     */
    public static final Creator<SVAtedUserEntity> CREATOR = new Creator<SVAtedUserEntity>() {
        @Override
        public SVAtedUserEntity createFromParcel(Parcel in) {
            return new SVAtedUserEntity(in);
        }

        @Override
        public SVAtedUserEntity[] newArray(int size) {
            return new SVAtedUserEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(kugouId);
        p.writeString(nick_name);
        p.writeInt(index);
    }
}
