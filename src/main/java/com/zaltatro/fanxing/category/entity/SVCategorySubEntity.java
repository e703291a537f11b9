/*
 * A parcelable sub-category with a name, an ico string and an id, whose equality and hash rest on
 * the id alone.
 */
package com.zaltatro.fanxing.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVCategorySubEntity implements Parcelable, BaseEntity {

    public String name = "";
    public String ico = "";
    public int id;


    /**
     * Fields are read in the same order writeToParcel writes them (name, ico, id); changing one
     * order without the other scrambles the fields.
     */
    protected SVCategorySubEntity(Parcel in) {
        name = in.readString();
        ico = in.readString();
        id = in.readInt();
    }

    public static final Creator<SVCategorySubEntity> CREATOR = new Creator<SVCategorySubEntity>() {
        @Override
        public SVCategorySubEntity createFromParcel(Parcel in) {
            return new SVCategorySubEntity(in);
        }

        @Override
        public SVCategorySubEntity[] newArray(int size) {
            return new SVCategorySubEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ico);
        dest.writeInt(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SVCategorySubEntity)) return false;
        SVCategorySubEntity otherEntity = (SVCategorySubEntity) obj;
        return id == otherEntity.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
