/*
 * One page of the videos that use an audio, plus a flag saying whether another page follows. Its
 * Parcelable form writes the list and then the flag, and reads them back in the same order.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * One page of the videos that use an audio, and whether another page follows.
 */
public class AudioListEntity implements Parcelable, BaseEntity {
    public List<OpusInfo> list;
    public boolean hasNext;

    public AudioListEntity() {
    }

    /**
     * Must read in the order writeToParcel writes: the list first, then the flag.
     */
    protected AudioListEntity(Parcel in) {
        // A null list written by writeTypedList comes back as null, not as an empty list.
        list = in.createTypedArrayList(OpusInfo.CREATOR);
        hasNext = in.readByte() != 0;
    }

    public List<OpusInfo> getList() {
        return list;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (hasNext ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioListEntity> CREATOR = new Creator<AudioListEntity>() {
        @Override
        public AudioListEntity createFromParcel(Parcel in) {
            return new AudioListEntity(in);
        }

        @Override
        public AudioListEntity[] newArray(int size) {
            return new AudioListEntity[size];
        }
    };
}
