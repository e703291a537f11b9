/*
 * Holds one music entry (audio id, cover URL, song name, hash and video count) and carries it
 * between components as a Parcelable. Identity is the audio id alone: equals and hashCode ignore
 * every other field. Two entries with the same audio_id therefore match in list lookups and hash
 * sets even when their other fields differ. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVMusicMVInfoEntity implements Parcelable, BaseEntity {
    public int audio_id;

    public String cover = "";

    public String song_name = "";

    public String hash = "";

    public int videos = 0;//视频个数

    public SVMusicMVInfoEntity(){

    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both.
     */
    protected SVMusicMVInfoEntity(Parcel in) {
        audio_id = in.readInt();
        cover = in.readString();
        song_name = in.readString();
        hash = in.readString();
        videos = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SVMusicMVInfoEntity)) return false;

        SVMusicMVInfoEntity videoInfo = (SVMusicMVInfoEntity) o;

        return audio_id == videoInfo.audio_id;
    }

    @Override
    public int hashCode() {
        return audio_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(cover);
        dest.writeString(song_name);
        dest.writeString(hash);
        dest.writeInt(videos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVMusicMVInfoEntity> CREATOR = new Creator<SVMusicMVInfoEntity>() {
        @Override
        public SVMusicMVInfoEntity createFromParcel(Parcel in) {
            return new SVMusicMVInfoEntity(in);
        }

        @Override
        public SVMusicMVInfoEntity[] newArray(int size) {
            return new SVMusicMVInfoEntity[size];
        }
    };
}
