/*
 * Pairs a network-quality kind with its data so the statistics manager can decide whether to
 * report it and can build the report map. The kind supplies the type id and the pick-up decision,
 * and the data supplies every other entry.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class NetQualityEntity implements Parcelable {

    private NetQualityEnum qualityEnum;
    private AbsNetQualityData data;

    public NetQualityEntity(NetQualityEnum qualityEnum, AbsNetQualityData data) {
        this.qualityEnum = qualityEnum;
        this.data = data;
    }

    public int getType() {
        return qualityEnum.getType();
    }

    public AbsNetQualityData getData() {
        return data;
    }

    public HashMap<String, Object> toMap() {
        // The cast requires the data's toMap to return a HashMap, as NetQualityData's does, and
        // the type entry is added to that same map.
        HashMap<String, Object> map = (HashMap<String, Object>) getData().toMap();
        map.put("type", getType());
        return map;
    }

    public boolean isPickUp() {
        return qualityEnum.isPickUp();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as a Serializable before the data, and the Parcel constructor reads
        // them back in that order.
        dest.writeSerializable(this.qualityEnum);
        this.data.writeToParcel(dest, flags);
    }

    public NetQualityEntity(Parcel in) {
        this.qualityEnum = (NetQualityEnum) in.readSerializable();
        this.data = AbsNetQualityData.CREATOR.createFromParcel(in);
    }

    public static final Parcelable.Creator<NetQualityEntity> CREATOR = new Parcelable.Creator<NetQualityEntity>() {
        @Override
        public NetQualityEntity createFromParcel(Parcel source) {
            return new NetQualityEntity(source);
        }

        @Override
        public NetQualityEntity[] newArray(int size) {
            return new NetQualityEntity[size];
        }
    };
}
