/*
 * Bundles recorded-audio info: an AudioEntity, a PlayEntity and two flags saying whether the audio
 * is a part and whether it replaces another. It is parcelled so Android can pass it between
 * components. writeToParcel writes info through writeParcelable and then the two flags as single
 * bytes. The protected Parcel constructor, reached through CREATOR, reads back exactly those three
 * values in that order.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 录音音频信息
 *
 */

public class RecordAudioEntity implements Parcelable, BaseEntity {
    public AudioEntity info;
    public PlayEntity play;
    public boolean is_part; //是否是片段
    public boolean is_replace; //是否为替换音频

    protected RecordAudioEntity(Parcel in) {
        // Reading info with the AudioEntity class loader lets the platform rebuild that nested
        // Parcelable. A null info written by writeParcelable reads back as null.
        this.info = in.readParcelable(AudioEntity.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        this.is_part = in.readByte() != 0;
        this.is_replace = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        dest.writeByte((byte) (is_part ? 1 : 0));
        dest.writeByte((byte) (is_replace ? 1 : 0));
    }

    public static final Parcelable.Creator<RecordAudioEntity> CREATOR = new Parcelable.Creator<RecordAudioEntity>() {
        @Override
        public RecordAudioEntity createFromParcel(Parcel in) {
            return new RecordAudioEntity(in);
        }

        @Override
        public RecordAudioEntity[] newArray(int size) {
            return new RecordAudioEntity[size];
        }
    };
}
