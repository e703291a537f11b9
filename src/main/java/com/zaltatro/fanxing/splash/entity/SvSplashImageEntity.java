/*
 * Describes one cached splash entry: image URLs for normal and long screens, a display window, an
 * action ID and type, a jump payload, and the local file path filled in after lookup; it moves
 * between components as a Parcelable.
 */
package com.zaltatro.fanxing.splash.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 短视频开屏广告
 */
public class SvSplashImageEntity implements Parcelable, BaseEntity {

    /**
     * img and img_x start as empty strings rather than null.
     */
    public String img = "";
    public String img_x = "";
    public String jumpJson;
    public long action_id;
    public long start;
    public long end;
    public String localFilePath;
    public int action_type;

    /**
     * Only this Parcel constructor is declared, so there is no no-argument constructor; reads
     * follow writeToParcel's order, with action_id first and jumpJson last.
     */
    protected SvSplashImageEntity(Parcel in) {
        action_id = in.readLong();
        img = in.readString();
        img_x = in.readString();
        start = in.readLong();
        end = in.readLong();
        action_type = in.readInt();
        localFilePath = in.readString();
        jumpJson = in.readString();
    }

    /**
     * Android requires this static factory for any Parcelable; it delegates to the Parcel
     * constructor above.
     */
    public static final Creator<SvSplashImageEntity> CREATOR = new Creator<SvSplashImageEntity>() {
        @Override
        public SvSplashImageEntity createFromParcel(Parcel in) {
            return new SvSplashImageEntity(in);
        }

        @Override
        public SvSplashImageEntity[] newArray(int size) {
            return new SvSplashImageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(action_id);
        dest.writeString(img);
        dest.writeString(img_x);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeInt(action_type);
        dest.writeString(localFilePath);
        dest.writeString(jumpJson);
    }
}
