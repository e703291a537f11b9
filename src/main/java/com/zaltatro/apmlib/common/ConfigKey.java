/*
 * Wraps a string key as a Parcelable value object whose equality and hash follow the key text. It
 * can therefore travel through Binder calls and serve as a map key.
 */
package com.zaltatro.apmlib.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable config key
 */
public class ConfigKey implements Parcelable {
    public final String key;

    public ConfigKey(String key) {
        // Null becomes an empty string, so hashCode and equals never see a null key.
        this.key = key == null ? "" : key;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a ConfigKey, including null, falls back to Object identity and so
        // compares unequal.
        if (o == null || !(o instanceof ConfigKey)) {
            return super.equals(o);
        }

        ConfigKey that = (ConfigKey) o;
        return key.equals(that.key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Creator<ConfigKey> CREATOR = new Creator<ConfigKey>() {
        @Override
        public ConfigKey createFromParcel(Parcel source) {
            // A null string read back becomes an empty key through the constructor.
            return new ConfigKey(source.readString());
        }

        @Override
        public ConfigKey[] newArray(int size) {
            return new ConfigKey[size];
        }
    };
}
