/*
 * Value object that can be passed as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order, and CREATOR rebuilds an instance through that constructor.
 */
package com.zaltatro.shortvideo.media.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One effect over a time range of the video (ms): a video effect type, or with reverbMode an
 * audio effect; mIndex is its place in the effect list.
 */
public class EffectParam implements Parcelable {
    private int mEffectType;
    private int mStartTime;
    private int mEndTime;
    private int mIndex;
    private boolean reverbMode;

    /**
     * Leaves mIndex at 0 and reverbMode false; the start time has no setter, so it is fixed here.
     */
    public EffectParam(int effectType, int startTime, int endTime) {
        mEffectType = effectType;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Reads type, start, end and index, then one byte for reverbMode, exactly the order
     * writeToParcel writes. A new field must be added at the same place in both.
     */
    protected EffectParam(Parcel in) {
        mEffectType = in.readInt();
        mStartTime = in.readInt();
        mEndTime = in.readInt();
        mIndex = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        reverbMode = in.readByte() != 0;
    }

    public int getmEffectType() {
        return mEffectType;
    }

    public void setmEffectType(int effectType) {
        mEffectType = effectType;
    }

    public int getmStartTime() {
        return mStartTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int endTime) {
        mEndTime = endTime;
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int index) {
        mIndex = index;
    }

    public boolean isReverbMode() {
        return reverbMode;
    }

    public void setReverbMode(boolean reverbMode) {
        this.reverbMode = reverbMode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEffectType);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        dest.writeInt(mIndex);
        dest.writeByte(reverbMode ? (byte) 1 : (byte) 0);
    }

    public static final Creator<EffectParam> CREATOR = new Creator<EffectParam>() {
        @Override
        public EffectParam createFromParcel(Parcel source) {
            return new EffectParam(source);
        }

        @Override
        public EffectParam[] newArray(int size) {
            return new EffectParam[size];
        }
    };
}
