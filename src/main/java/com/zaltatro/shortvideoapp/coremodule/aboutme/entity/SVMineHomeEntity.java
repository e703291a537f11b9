/*
 * Profile summary record that can be passed between Android components as a Parcelable. Counters
 * such as comments, fans, favorite, follows, likes and opus are kept as strings defaulting to "0",
 * and text fields default to empty strings. A freshly built instance therefore holds zeros and
 * blanks rather than null. The Parcel constructor must read the fifteen fields in the exact order
 * and types that writeToParcel writes them. Adding a field means adding it at the same position in
 * both.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * <p/> 个人主页
 */

public class SVMineHomeEntity implements Parcelable, BaseEntity {
    public String comments = "0";
    public String fans = "0";
    public String favorite = "0";
    public String follows = "0";
    public String img = "";
    public long kugou_id;
    public String likes = "0";
    public String location = "";
    public String nick_name = "";
    public String opus = "0";
    public String sex = "";
    public String sign = "";
    public long user_id;
    public int star_status = 0; // 是否是达人，1 达人
    public int focus_status;
    /**
     * True only for star_status 1; 0 or any other value gives false.
     */
    public boolean isSingerStatus(){
        return star_status == 1;
    }


    /**
     * Overwrites every default with the parceled values, including any null strings that were
     * written.
     */
    protected SVMineHomeEntity(Parcel in) {
        comments = in.readString();
        fans = in.readString();
        favorite = in.readString();
        follows = in.readString();
        img = in.readString();
        kugou_id = in.readLong();
        likes = in.readString();
        location = in.readString();
        nick_name = in.readString();
        opus = in.readString();
        sex = in.readString();
        sign = in.readString();
        user_id = in.readLong();
        star_status = in.readInt();
        focus_status = in.readInt();
    }
    public SVMineHomeEntity(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comments);
        dest.writeString(fans);
        dest.writeString(favorite);
        dest.writeString(follows);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeString(likes);
        dest.writeString(location);
        dest.writeString(nick_name);
        dest.writeString(opus);
        dest.writeString(sex);
        dest.writeString(sign);
        dest.writeLong(user_id);
        dest.writeInt(star_status);
        dest.writeInt(focus_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Routes createFromParcel to the Parcel constructor and newArray to a plain array allocation.
     */
    public static final Parcelable.Creator<SVMineHomeEntity> CREATOR = new Parcelable.Creator<SVMineHomeEntity>() {
        public SVMineHomeEntity createEntity(Parcel in) {
            return new SVMineHomeEntity(in);
        }

        public SVMineHomeEntity[] createEntityArray(int size) {
            return new SVMineHomeEntity[size];
        }

        @Override
        public SVMineHomeEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public SVMineHomeEntity[] newArray(int size) {
            return createEntityArray(size);
        }
    };
}
