/*
 * Carries a url string and an extra string through a Parcel. writeToParcel writes url and then
 * extra, and the Parcel constructor reads them back in that same order, so the two must be changed
 * together.
 */
package com.zaltatro.fanxing.modul.verifycode.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdVerifyInfo implements Parcelable {
    /**
     * The no-arg constructor leaves both fields null until the caller sets them.
     */
    public ThirdVerifyInfo(){}

    public String url;
    public String extra;
    protected ThirdVerifyInfo(Parcel in) {
        url = in.readString();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdVerifyInfo> CREATOR = new Creator<ThirdVerifyInfo>() {
        @Override
        public ThirdVerifyInfo createFromParcel(Parcel in) {
            return new ThirdVerifyInfo(in);
        }

        @Override
        public ThirdVerifyInfo[] newArray(int size) {
            return new ThirdVerifyInfo[size];
        }
    };
}
