/*
 * Holds one user entry from a search: avatar image, nickname, two ids, and fan and video counts.
 * The fields are public and also reachable through getters and setters named after them. For
 * parceling, writeToParcel and the Parcel constructor share the order img, user_id, nick_name,
 * videos, kugou_id, fans, so adding or reordering a field means editing both.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SearchUserEntity implements Parcelable, BaseEntity {
    /**
     * Rebuilds entries through the protected Parcel constructor; newArray only allocates, and its
     * slots stay null.
     */
    public static final Parcelable.Creator<SearchUserEntity> CREATOR = new Parcelable.Creator<SearchUserEntity>() {
        @Override
        public SearchUserEntity createFromParcel(Parcel parcel) {
            return new SearchUserEntity(parcel);
        }

        @Override
        public SearchUserEntity[] newArray(int size) {
            return new SearchUserEntity[size];
        }
    };
    public int fans;
    public String img;
    public int kugou_id;
    public String nick_name;
    public int user_id;
    public int videos;

    @Override
    public int describeContents() {
        return 0;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public void setKugou_id(int kugou_id) {
        this.kugou_id = kugou_id;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getImg() {
        return this.img;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public String getNick_name() {
        return this.nick_name;
    }

    public int getVideos() {
        return this.videos;
    }

    public int getKugou_id() {
        return this.kugou_id;
    }

    public int getFans() {
        return this.fans;
    }

    /**
     * The write order differs from the field declaration order; the Parcel constructor mirrors
     * this order exactly, not the declarations.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.img);
        parcel.writeInt(this.user_id);
        parcel.writeString(this.nick_name);
        parcel.writeInt(this.videos);
        parcel.writeInt(this.kugou_id);
        parcel.writeInt(this.fans);
    }

    /**
     * Leaves both strings null and all counts at zero until the setters or direct field writes
     * fill them.
     */
    public SearchUserEntity() {
    }

    protected SearchUserEntity(Parcel parcel) {
        this.img = parcel.readString();
        this.user_id = parcel.readInt();
        this.nick_name = parcel.readString();
        this.videos = parcel.readInt();
        this.kugou_id = parcel.readInt();
        this.fans = parcel.readInt();
    }
}
