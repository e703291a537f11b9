/*
 * Models one answer choice with a number, description and picture URL. It is passed between
 * Android components as a Parcelable, so the constructor reading a Parcel and writeToParcel must
 * keep the same field order.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class Option implements Parcelable,BaseEntity{

    public int option;
    public String desc;
    public String pic_url;

    /**
     * Used only by CREATOR. It reads the int first and then the two strings, which is the order
     * writeToParcel writes them in.
     */
    protected Option(Parcel in) {
        option = in.readInt();
        desc = in.readString();
        pic_url = in.readString();
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only an int and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(option);
        parcel.writeString(desc);
        parcel.writeString(pic_url);
    }
}
