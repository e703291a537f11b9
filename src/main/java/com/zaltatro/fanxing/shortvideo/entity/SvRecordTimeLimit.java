/*
 * Holds a recording length range both as whole seconds and as milliseconds. The two-argument
 * constructor derives the millisecond values from the seconds, but each setter changes only its
 * own field, so the pairs can drift apart. equals and hashCode cover all four ints, and the Parcel
 * form writes and reads them in the same order.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 短视频录制时长
 * 短视频5秒 & 长视频15秒
 */

public class SvRecordTimeLimit implements Parcelable, BaseEntity {
    public static final int MIN_LIMIT = 5000;
    public static final int MAX_LIMIT = 15000;
    private int mMin;
    private int mMinMs;

    private int mMax;
    private int mMaxMs;

    public SvRecordTimeLimit() {
    }
    /**
     * Derives milliseconds by multiplying by 1000, e.g. (5, 15) gives mMinMs 5000 and mMaxMs
     * 15000; values above 2147483 seconds overflow int.
     */
    public SvRecordTimeLimit(int min,int max){
        this.mMin=min;
        this.mMinMs=min*1000;
        this.mMax=max;
        this.mMaxMs=max*1000;
    }

    public int getMax() {
        return mMax;
    }

    public int getMin() {
        return mMin;
    }

    public int getMinMs() {
        return mMinMs;
    }

    public int getMaxMs() {
        return mMaxMs;
    }

    /**
     * Updates seconds only; setMin(10) after (5, 15) leaves mMinMs at 5000, and the stored
     * milliseconds then no longer match the seconds.
     */
    public void setMin(int min) {
        mMin = min;
    }

    public void setMinMs(int minMs) {
        mMinMs = minMs;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setMaxMs(int maxMs) {
        mMaxMs = maxMs;
    }

    /**
     * Two limits with the same seconds but different millisecond values, reachable through the
     * setters, are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof SvRecordTimeLimit)) return false;

        SvRecordTimeLimit that = (SvRecordTimeLimit) o;

        if (mMin != that.mMin) return false;
        if (mMinMs != that.mMinMs) return false;
        if (mMax != that.mMax) return false;
        return mMaxMs == that.mMaxMs;

    }

    /**
     * Combines the same four fields that equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = mMin;
        result = 31 * result + mMinMs;
        result = 31 * result + mMax;
        result = 31 * result + mMaxMs;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mMin);
        dest.writeInt(this.mMinMs);
        dest.writeInt(this.mMax);
        dest.writeInt(this.mMaxMs);
    }

    /**
     * Reads mMin, mMinMs, mMax, mMaxMs in the same order writeToParcel writes them.
     */
    protected SvRecordTimeLimit(Parcel in) {
        this.mMin = in.readInt();
        this.mMinMs = in.readInt();
        this.mMax = in.readInt();
        this.mMaxMs = in.readInt();
    }

    public static final Parcelable.Creator<SvRecordTimeLimit> CREATOR = new Parcelable.Creator<SvRecordTimeLimit>() {
        @Override
        public SvRecordTimeLimit createFromParcel(Parcel source) {
            return new SvRecordTimeLimit(source);
        }

        @Override
        public SvRecordTimeLimit[] newArray(int size) {
            return new SvRecordTimeLimit[size];
        }
    };
}
