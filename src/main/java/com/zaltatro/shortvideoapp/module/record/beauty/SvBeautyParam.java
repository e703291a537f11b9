/*
 * Models one face-beauty setting as a float range, a current value, a label and a type key. The
 * value converts to and from 0–100 slider progress, and the object travels through Android
 * Parcels. updateValue clamps progress and maps it into the range, and getProgress maps it back.
 * The Parcel constructor and writeToParcel handle the six fields in one fixed order.
 */
package com.zaltatro.shortvideoapp.module.record.beauty;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SvBeautyParam implements Parcelable, BaseEntity {

    private static final String TAG = "SvBeautyParam";
    public int mId;
    public float mMinValue;
    public float mMaxValue;
    public float mCurValue;
    public String mDesc = "";
    /**
     * Type key that SvRecordBeautyPanelDelegate sends to setFilterParam together with mId and
     * mCurValue.
     */
    public String mType = "";

    /**
     * Leaves every field at its default: zero numbers and empty strings.
     */
    public SvBeautyParam() {
    }

    public SvBeautyParam(int id, float current, float min, float max, String desc, String type) {
        this.mId = id;
        this.mCurValue = current;
        this.mMaxValue = max;
        this.mMinValue = min;
        this.mDesc = desc;
        this.mType = type;
    }

    public void updateValue(int value) {
        // Example on 0..1: progress 51 gives 0.51, -3 clamps to 0 and gives 0.0, and 150 clamps to
        // 100 and gives 1.0.
        float floatValue = mMaxValue - mMinValue;
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        mCurValue = (value * floatValue) / 100 + mMinValue;
        FxLogger.log(TAG, "updateValue: mCurValue=" + mCurValue + ",mDesc=" + mDesc);
    }

    public int getProgress() {
        // Rounds to the nearest whole percent: 0.0864 on 0..1 is 8.64 and rounds to 9. Values
        // outside the range are not clamped.
        int result = Math.round((mCurValue - mMinValue) / (mMaxValue - mMinValue) * 100);
        FxLogger.log(TAG, "getProgress: " + result);
        return result;
    }

    protected SvBeautyParam(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them (id, type, current, max,
        // min, desc); changing one side alone shifts every later field.
        mId = in.readInt();
        mType = in.readString();
        mCurValue = in.readFloat();
        mMaxValue = in.readFloat();
        mMinValue = in.readFloat();
        mDesc = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mType);
        dest.writeFloat(mCurValue);
        dest.writeFloat(mMaxValue);
        dest.writeFloat(mMinValue);
        dest.writeString(mDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Parcelable requires in order to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<SvBeautyParam> CREATOR = new Creator<SvBeautyParam>() {
        @Override
        public SvBeautyParam createFromParcel(Parcel in) {
            return new SvBeautyParam(in);
        }

        @Override
        public SvBeautyParam[] newArray(int size) {
            return new SvBeautyParam[size];
        }
    };
}
