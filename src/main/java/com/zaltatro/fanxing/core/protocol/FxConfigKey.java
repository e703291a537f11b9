/*
 * Wraps a config key name as a value type that can serve as a HashMap key and travel through a
 * Parcel. A null name becomes the empty string, so value is never null, and equality and hash code
 * follow the string alone. A key read back from a Parcel therefore compares equal to the one
 * written.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class FxConfigKey implements Parcelable {
    public final String value;

    public FxConfigKey(String value) {
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * @see Object#hashCode
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * @see Object#equals
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof FxConfigKey) {
            FxConfigKey target = (FxConfigKey) obj;
            return value.equals(target.value);
        } else {
            // Objects that are not keys fall back to identity comparison, which is false for any
            // other object.
            return super.equals(obj);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }

    public static final Creator<FxConfigKey> CREATOR = new Creator<FxConfigKey>() {
        @Override
        public FxConfigKey createFromParcel(Parcel source) {
            return new FxConfigKey(source.readString());
        }

        @Override
        public FxConfigKey[] newArray(int size) {
            return new FxConfigKey[size];
        }
    };
}
