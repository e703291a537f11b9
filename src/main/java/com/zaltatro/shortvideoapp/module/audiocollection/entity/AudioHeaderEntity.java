/*
 * Holds the header fields of an audio item: id, author and audio names, a hash, a cover, a
 * duration string and start and end ints. It implements Parcelable so Android can pass it between
 * components. writeToParcel stores the eight fields, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in the same order. The public no-argument constructor leaves
 * every field at its default until the caller fills it in.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AudioHeaderEntity implements Parcelable, BaseEntity {
    public int audio_id;
    public String author_name;
    public String audio_name;
    public String hash;
    public String cover;
    public String duration;
    public int start;
    public int end;

    public AudioHeaderEntity() {
    }

    /**
     * Parcel data carries no field names, so these reads must match writeToParcel one for one in
     * order and type. Adding, removing or reordering a field on one side only would shift every
     * later value.
     */
    protected AudioHeaderEntity(Parcel in) {
        audio_id = in.readInt();
        author_name = in.readString();
        audio_name = in.readString();
        hash = in.readString();
        cover = in.readString();
        duration = in.readString();
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<AudioHeaderEntity> CREATOR = new Creator<AudioHeaderEntity>() {
        @Override
        public AudioHeaderEntity createFromParcel(Parcel in) {
            return new AudioHeaderEntity(in);
        }

        @Override
        public AudioHeaderEntity[] newArray(int size) {
            return new AudioHeaderEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(author_name);
        dest.writeString(audio_name);
        dest.writeString(hash);
        dest.writeString(cover);
        dest.writeString(duration);
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
