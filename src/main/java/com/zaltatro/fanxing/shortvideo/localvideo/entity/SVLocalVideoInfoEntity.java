/*
 * Holds one local video's id, file path, cover path, duration in milliseconds, size and format
 * check result, and lets it travel between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * go into both at the same position, or every later field will be misread.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVLocalVideoInfoEntity implements Parcelable, BaseEntity {
    public int videoId;
    public String videoPath = "";
    public String videoCoverPath = "";
    public long videoDuration; //ms
    public long videoSize;
    public int videoCheckType; //0 ok, 3 no audio

    /**
     * ProcessVideoTask lets only these two values from MVController.checkFormat through; any other
     * result stops the clipping and is shown as a toast.
     */
    public static final int CHECKTYPE_OK = 0;
    public static final int CHECKTYPE_NOAUDIO = 3;

    public SVLocalVideoInfoEntity() {

    }

    /**
     * videoCheckType is not set here and keeps its default 0, which equals CHECKTYPE_OK until a
     * format check overwrites it.
     */
    public SVLocalVideoInfoEntity(int videoId, String videoPath, String videoCoverPath, long videoDuration, long videoSize) {
        this.videoId = videoId;
        this.videoPath = videoPath;
        this.videoCoverPath = videoCoverPath;
        this.videoDuration = videoDuration;
        this.videoSize = videoSize;
    }

    protected SVLocalVideoInfoEntity(Parcel in) {
        videoId = in.readInt();
        // readString returns null for a string that was written as null, so after unparceling the
        // paths may not hold the empty-string defaults.
        videoPath = in.readString();
        videoCoverPath = in.readString();
        videoDuration = in.readLong();
        videoSize = in.readLong();
        videoCheckType = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeString(videoPath);
        dest.writeString(videoCoverPath);
        dest.writeLong(videoDuration);
        dest.writeLong(videoSize);
        dest.writeInt(videoCheckType);
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel; it must be public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<SVLocalVideoInfoEntity> CREATOR = new Parcelable.Creator<SVLocalVideoInfoEntity>() {
        @Override
        public SVLocalVideoInfoEntity createFromParcel(Parcel parcel) {
            return new SVLocalVideoInfoEntity(parcel);
        }

        @Override
        public SVLocalVideoInfoEntity[] newArray(int size) {
            return new SVLocalVideoInfoEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SVLocalVideoInfoEntity{" +
                "videoId=" + videoId +
                ", videoPath='" + videoPath + '\'' +
                ", videoCoverPath='" + videoCoverPath + '\'' +
                ", videoDuration=" + videoDuration +
                ", videoSize=" + videoSize +
                ", videoCheckType=" + videoCheckType +
                '}';
    }
}
