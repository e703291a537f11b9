/*
 * Parcels a network quality record as its type id followed by the subclass's own fields.
 * Subclasses must call super.writeToParcel first and read through the Parcel constructor, so that
 * the id is read back first. The base CREATOR always builds a NetQualityData, whatever the type
 * id.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Base of the network quality records: the record type id, parcelled before the subclass fields.
 */
public abstract class AbsNetQualityData implements Parcelable {
    protected final int typeId;

    public static final Parcelable.Creator<AbsNetQualityData> CREATOR = new Parcelable.Creator<AbsNetQualityData>() {
        @Override
        public AbsNetQualityData createFromParcel(Parcel in) {
            return NetQualityData.CREATOR.createFromParcel(in);
        }

        @Override
        public AbsNetQualityData[] newArray(int size) {
            return new AbsNetQualityData[size];
        }
    };

    protected AbsNetQualityData(int typeId) {
        this.typeId = typeId;
    }

    protected AbsNetQualityData(Parcel in) {
        // Reads the id first, matching the order used by writeToParcel.
        this.typeId = in.readInt();
    }

    public abstract Map<String, Object> toMap();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
    }
}
