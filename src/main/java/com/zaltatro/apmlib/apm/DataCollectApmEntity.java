/*
 * A Parcelable record of a code, a sub code and a string-to-string parameter map. It can be passed
 * through a Parcel and flattened by toMap. The only constructor shown reads its fields from a
 * Parcel in the same order writeToParcel writes them.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataCollectApmEntity implements Parcelable{

	public static final Parcelable.Creator<DataCollectApmEntity> CREATOR = new  Parcelable.Creator<DataCollectApmEntity>(){
        @Override
        public DataCollectApmEntity createFromParcel(Parcel in) {
            return new DataCollectApmEntity(in);
        }

        @Override
        public DataCollectApmEntity[] newArray(int size) {
            return new DataCollectApmEntity[size];
        }
    };

	private int code=0;
	private int subCode;
	private HashMap<String,String> params=new HashMap<String,String>();

	/**
	 * readMap adds the entries to the params map created at field initialization rather than
	 * replacing that map. The class loader comes from HashMap's own class.
	 */
	protected DataCollectApmEntity(Parcel in) {
	    code = in.readInt();
        subCode = in.readInt();
        in.readMap(params, params.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeInt(subCode);
        parcel.writeMap(params);
    }

    public int getCode() {
		return code;
	}

	public int getSubCode() {
		return subCode;
	}

	/**
	 * Builds a new HashMap with Object values and copies each entry into it. Adding to or removing
	 * from the result leaves params unchanged.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}

    @Override
    public int describeContents() {
        return 0;
    }
}
