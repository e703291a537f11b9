/*
 * Carries one accompaniment track's metadata (author, audio name, id, several hash strings and
 * lengths) plus local state: whether it is downloading, the audio and lyric file paths and a lyric
 * offset in milliseconds. Android can pass it between components as a Parcelable. The private
 * string fields go through getters and setters, while the int, flag and path fields are public and
 * set directly. writeToParcel and the Parcel constructor form a matched pair, and CREATOR is the
 * entry point Android uses to rebuild instances.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AccompanyInfoEntity implements Parcelable, BaseEntity {

    private String author_name;
    private String audio_name;
    private String audio_id;
    private String hash_flac;
    private String hash_320;
    private String hash_128;
    private String hash;
    /**
     * Kept apart from hash: setHash never touches it, so it is filled only by setRealHash or by
     * the Parcel constructor.
     */
    private String realHash; //真实的hash值
    public int timelength;
    public int imelength_128;
    public int timelength_320;
    public int realLength;

    public boolean isDownloading = false;//是否正在下载音频
    public String path;//音频的存储路径

    public String lyricPath; //歌词的存储路径
    public int lyricAdjustMs;//播放时歌词调整的时间（毫秒）

    public AccompanyInfoEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so adding, removing or reordering a field on one side without the other shifts every
     * later value, for example a string read where an int was written.
     */
    protected AccompanyInfoEntity(Parcel in) {
        author_name = in.readString();
        audio_name = in.readString();
        audio_id = in.readString();
        hash_flac = in.readString();
        hash_320 = in.readString();
        hash_128 = in.readString();
        hash = in.readString();
        realHash = in.readString();
        timelength = in.readInt();
        imelength_128 = in.readInt();
        timelength_320 = in.readInt();
        realLength = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 byte written for isDownloading.
        isDownloading = in.readByte() != 0;
        path = in.readString();
        lyricPath = in.readString();
        lyricAdjustMs = in.readInt();
    }

    /**
     * Android looks up this static field by name to recreate instances from a Parcel; newArray
     * only allocates a null-filled array of the requested size.
     */
    public static final Creator<AccompanyInfoEntity> CREATOR = new Creator<AccompanyInfoEntity>() {
        @Override
        public AccompanyInfoEntity createFromParcel(Parcel in) {
            return new AccompanyInfoEntity(in);
        }

        @Override
        public AccompanyInfoEntity[] newArray(int size) {
            return new AccompanyInfoEntity[size];
        }
    };

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public void setHash_flac(String hash_flac) {
        this.hash_flac = hash_flac;
    }

    public void setHash_320(String hash_320) {
        this.hash_320 = hash_320;
    }

    public void setHash_128(String hash_128) {
        this.hash_128 = hash_128;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public String getHash_flac() {
        return hash_flac;
    }

    public String getHash_320() {
        return hash_320;
    }

    public String getHash_128() {
        return hash_128;
    }

    public String getHash() {
        return hash;
    }

    public String getRealHash() {
        return realHash;
    }

    public void setRealHash(String realHash) {
        this.realHash = realHash;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors; every field written is a
        // string, an int or one byte.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(author_name);
        parcel.writeString(audio_name);
        parcel.writeString(audio_id);
        parcel.writeString(hash_flac);
        parcel.writeString(hash_320);
        parcel.writeString(hash_128);
        parcel.writeString(hash);
        parcel.writeString(realHash);
        parcel.writeInt(timelength);
        parcel.writeInt(imelength_128);
        parcel.writeInt(timelength_320);
        parcel.writeInt(realLength);
        // The boolean is stored as one byte, 1 or 0, because the constructor reads it back with
        // readByte.
        parcel.writeByte((byte) (isDownloading ? 1 : 0));
        parcel.writeString(path);
        parcel.writeString(lyricPath);
        parcel.writeInt(lyricAdjustMs);
    }

    @Override
    public String toString() {
        return "AccompanyInfoEntity{" +
                "author_name='" + author_name + '\'' +
                ", audio_name='" + audio_name + '\'' +
                ", audio_id='" + audio_id + '\'' +
                ", hash_flac='" + hash_flac + '\'' +
                ", hash_320='" + hash_320 + '\'' +
                ", hash_128='" + hash_128 + '\'' +
                ", hash='" + hash + '\'' +
                ", realHash='" + realHash + '\'' +
                ", timelength=" + timelength +
                ", imelength_128=" + imelength_128 +
                ", timelength_320=" + timelength_320 +
                ", realLength=" + realLength +
                ", isDownloading=" + isDownloading +
                ", path='" + path + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", lyricAdjustMs=" + lyricAdjustMs +
                '}';
    }
}
