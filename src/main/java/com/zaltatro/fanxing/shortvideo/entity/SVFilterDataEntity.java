/*
 * Holds one video filter entry: a display name, an image string, per-platform identity strings, a
 * filter mode and an Android strength. It moves between Android components as a Parcelable, and
 * the Parcel constructor rebuilds it by reading fields in exactly the order writeToParcel writes
 * them. Apart from the name, every field starts with a default, so an entity built from a name
 * alone still has usable values.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVFilterDataEntity implements Parcelable, BaseEntity {
    /**
     * Strings default to "" so getters return non-null values until a setter stores null; name has
     * no default and stays null if the constructor is passed null.
     */
    private String android_identity = "";
    private String img = "";
    private String ios_identity = "";
    private String name;
    /**
     * Default strength used when none is set; a filter created with only a name reports 0.5.
     */
    private float android_strength = 0.5F;
    private String model = "";//滤镜模式

    public SVFilterDataEntity(String name) {
        this.name = name;
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; a mismatch shifts every later
     * read, e.g. reading the float before name would misread string data as the strength.
     */
    protected SVFilterDataEntity(Parcel in) {
        android_identity = in.readString();
        img = in.readString();
        ios_identity = in.readString();
        name = in.readString();
        android_strength = in.readFloat();
        model = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<SVFilterDataEntity> CREATOR = new Creator<SVFilterDataEntity>() {
        @Override
        public SVFilterDataEntity createFromParcel(Parcel in) {
            return new SVFilterDataEntity(in);
        }

        @Override
        public SVFilterDataEntity[] newArray(int size) {
            return new SVFilterDataEntity[size];
        }
    };

    public String getAndroid_identity() {
        return android_identity;
    }

    public void setAndroid_identity(String android_identity) {
        this.android_identity = android_identity;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIos_identity() {
        return ios_identity;
    }

    public void setIos_identity(String ios_identity) {
        this.ios_identity = ios_identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public float getAndroid_strength() {
        return android_strength;
    }

    public void setAndroid_strength(float android_strength) {
        this.android_strength = android_strength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: android_identity, img, ios_identity,
     * name, android_strength, then model.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(android_identity);
        dest.writeString(img);
        dest.writeString(ios_identity);
        dest.writeString(name);
        dest.writeFloat(android_strength);
        dest.writeString(model);
    }
}
