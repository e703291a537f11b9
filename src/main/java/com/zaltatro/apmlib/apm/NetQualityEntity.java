/*
 * Pairs a NetQualityEnum, which supplies the type and the sampling decision, with an
 * AbsNetQualityData that holds the measured values. toMap merges the data's map with the type. The
 * object is written to and read from a Parcel as the enum, in serialized form, followed by the
 * data's own fields.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.apmlib.apm.netquality.AbsNetQualityData;
import com.zaltatro.apmlib.apm.netquality.NetQualityEnum;

import java.util.HashMap;

public class NetQualityEntity implements Parcelable {
    public static final Parcelable.Creator<NetQualityEntity> CREATOR = new Parcelable.Creator<NetQualityEntity>() {
        @Override
        public NetQualityEntity createFromParcel(Parcel in) {
            return new NetQualityEntity(in);
        }

        @Override
        public NetQualityEntity[] newArray(int size) {
            return new NetQualityEntity[size];
        }
    };
    private NetQualityEnum qualityEnum;
    private AbsNetQualityData qualityData;

    public int getType() {
        return qualityEnum.getType();
    }

    public AbsNetQualityData getData() {
        return qualityData;
    }

    public HashMap<String, Object> toMap() {
        // The data's map is cast to HashMap. A "type" entry already in it is replaced by the
        // enum's type.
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

    /**
     * The order must match the Parcel constructor: the serialized enum first, then the data. The
     * data is read back through AbsNetQualityData.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(qualityEnum);
        qualityData.writeToParcel(parcel, i);
    }

    public NetQualityEntity(Parcel in) {
        qualityEnum = (NetQualityEnum) in.readSerializable();
        qualityData =  AbsNetQualityData.CREATOR.createFromParcel(in);
    }
}
