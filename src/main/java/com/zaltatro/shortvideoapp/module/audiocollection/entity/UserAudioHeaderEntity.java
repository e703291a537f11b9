/*
 * Carries the header data of a user-uploaded audio: its id, file name and hash, uploader nickname,
 * song name, image and two long counters. It implements Parcelable so Android can pass it between
 * components. writeToParcel writes the six strings and two longs in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * public no-argument constructor leaves every field at its default.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class UserAudioHeaderEntity implements Parcelable, BaseEntity {
    /**
     * The audio id is kept as a String here, unlike the int audio_id in AudioHeaderEntity.
     */
    public String user_audio_id;
    public String filename;
    public String nick_name;
    public String song_name;
    public String img;
    public long kugou_id;
    public long use_users;
    public String filenameHash;

    public UserAudioHeaderEntity() {
    }

    /**
     * Reads must match writeToParcel field by field. The two longs sit between strings, so reading
     * one of them with readInt, or dropping one, would misalign every later field, including
     * filenameHash.
     */
    protected UserAudioHeaderEntity(Parcel in) {
        user_audio_id = in.readString();
        filename = in.readString();
        nick_name = in.readString();
        song_name = in.readString();
        img = in.readString();
        kugou_id = in.readLong();
        use_users = in.readLong();
        filenameHash = in.readString();
    }

    public static final Creator<UserAudioHeaderEntity> CREATOR = new Creator<UserAudioHeaderEntity>() {
        @Override
        public UserAudioHeaderEntity createFromParcel(Parcel in) {
            return new UserAudioHeaderEntity(in);
        }

        @Override
        public UserAudioHeaderEntity[] newArray(int size) {
            return new UserAudioHeaderEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_audio_id);
        dest.writeString(filename);
        dest.writeString(nick_name);
        dest.writeString(song_name);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeLong(use_users);
        dest.writeString(filenameHash);
    }
}
