/*
 * Parcelable base whose records can be flattened to a map through toMap. The base writes nothing
 * to the parcel itself. Its CREATOR always builds a NetQualityData from the incoming parcel,
 * whatever subclass was written.
 */
package com.zaltatro.apmlib.apm.netquality;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Base of the network quality records; NetQualityData is the record the parcel carries.
 */
public abstract class AbsNetQualityData implements Parcelable {

    public static final Parcelable.Creator<AbsNetQualityData> CREATOR = new Parcelable.Creator<AbsNetQualityData>() {
        @Override
        public AbsNetQualityData createFromParcel(Parcel in) {
            return new NetQualityData(in);
        }

        @Override
        public AbsNetQualityData[] newArray(int size) {
            return new AbsNetQualityData[size];
        }
    };

    protected AbsNetQualityData() {
    }

    /**
     * Reads nothing, matching writeToParcel here, which writes nothing.
     */
    protected AbsNetQualityData(Parcel in) {
    }

    public abstract Map<String, Object> toMap();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
