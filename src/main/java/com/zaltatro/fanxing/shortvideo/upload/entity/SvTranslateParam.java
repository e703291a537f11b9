/*
 * Lets a TranslateParamNode travel in a Parcel by writing its start time, end time and filter
 * type.
 */
package com.zaltatro.fanxing.shortvideo.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

/**
 * 平移
 */
public class SvTranslateParam extends TranslateParamNode implements Parcelable, BaseEntity {

    public SvTranslateParam() {

    }

    /**
     * Reads two floats and then an int, matching the write order below. Only these three values
     * are restored, so any other state of the node comes back at its default.
     */
    protected SvTranslateParam(Parcel in) {
        startTime = in.readFloat();
        endTime = in.readFloat();
        filterType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeInt(filterType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SvTranslateParam> CREATOR = new Creator<SvTranslateParam>() {
        @Override
        public SvTranslateParam createFromParcel(Parcel in) {
            return new SvTranslateParam(in);
        }

        @Override
        public SvTranslateParam[] newArray(int size) {
            return new SvTranslateParam[size];
        }
    };
}
