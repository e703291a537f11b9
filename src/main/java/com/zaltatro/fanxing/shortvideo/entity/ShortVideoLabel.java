/*
 * Describes one short-video tab or label: a numeric type, an id, a name and a picture URL. The
 * isXxx checks each compare type against one TYPE_ constant, so at most one of them is true for
 * any label. It is Parcelable, and the Parcel constructor reads the four fields in the same order
 * writeToParcel writes them.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Description :短视频标签内容
 */
public class ShortVideoLabel implements Parcelable, BaseEntity {

    public final static int TYPE_HOT = 1;
    public final static int TYPE_FOCUS = 2;
    public final static int TYPE_NEWS = 3;
    public final static int TYPE_CITY = 4;
    public final static int TYPE_DAY_MV = 5;
    public final static int TYPE_SUB_CATEGORY_MV = 6;

    /**
     * A no-arg label keeps type 0, which matches no TYPE_ code, so every isXxx check returns false
     * for it.
     */
    private int type;
    private int id;
    private String name = "";
    private String picUrl = "";

    public boolean isSubCategoryMv() {
        return type == TYPE_SUB_CATEGORY_MV;
    }

    public boolean isDayMv() {
        return type == TYPE_DAY_MV;
    }

    public boolean isHotMv() {
        return type == TYPE_HOT;
    }

    public boolean isFocusMv() {
        return type == TYPE_FOCUS;
    }

    public boolean isNewsMv() {
        return type == TYPE_NEWS;
    }

    public boolean isCityMv() {
        return type == TYPE_CITY;
    }

    public ShortVideoLabel() {
    }

    /**
     * Sets only type and name; id stays 0 and picUrl stays "".
     */
    public ShortVideoLabel(int _type, String _title) {
        this.type = _type;
        this.name = _title;
    }

    /**
     * Order is type, id, name, picUrl, which matches writeToParcel; changing one side without the
     * other corrupts every later field.
     */
    protected ShortVideoLabel(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        name = in.readString();
        picUrl = in.readString();
    }

    public static final Creator<ShortVideoLabel> CREATOR = new Creator<ShortVideoLabel>() {
        @Override
        public ShortVideoLabel createFromParcel(Parcel in) {
            return new ShortVideoLabel(in);
        }

        @Override
        public ShortVideoLabel[] newArray(int size) {
            return new ShortVideoLabel[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(picUrl);
    }
}
