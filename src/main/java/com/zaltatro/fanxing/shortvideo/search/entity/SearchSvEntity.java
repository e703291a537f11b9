/*
 * Extends an opus record with match positions. pos holds one PosInfo per field, and each PosInfo
 * holds a list of PosEntity start and end spans. Both nested classes are Parcelable. Each writes
 * its fields in a fixed order that its Parcel constructor reads back in the same order, so the
 * writer and reader must change together.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

public class SearchSvEntity extends OpusInfo {
    /**
     * One entry per matched field; the entries themselves are Parcelable PosInfo objects.
     */
    public List<PosInfo> pos;

    public static class PosEntity implements Parcelable, BaseEntity {
        public static final Parcelable.Creator<PosEntity> CREATOR = new Parcelable.Creator<PosEntity>() {
            @Override
            public PosEntity createFromParcel(Parcel parcel) {
                return new PosEntity(parcel);
            }

            @Override
            public PosEntity[] newArray(int size) {
                return new PosEntity[size];
            }
        };
        public int end;
        public int start;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes start before end, and the Parcel constructor reads them in that same order;
            // swapping only one side swaps the two values.
            parcel.writeInt(this.start);
            parcel.writeInt(this.end);
        }

        protected PosEntity(Parcel parcel) {
            this.start = parcel.readInt();
            this.end = parcel.readInt();
        }
    }

    public static class PosInfo implements Parcelable, BaseEntity {
        public static final Parcelable.Creator<PosInfo> CREATOR = new Parcelable.Creator<PosInfo>() {
            @Override
            public PosInfo createFromParcel(Parcel parcel) {
                return new PosInfo(parcel);
            }

            @Override
            public PosInfo[] newArray(int size) {
                return new PosInfo[size];
            }
        };
        public String filed;
        public List<PosEntity> pos;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.filed);
            // writeTypedList pairs with createTypedArrayList on PosEntity.CREATOR in the
            // constructor; a null list is written as a marker, and reading that marker gives back
            // null rather than an empty list.
            parcel.writeTypedList(this.pos);
        }

        protected PosInfo(Parcel parcel) {
            this.filed = parcel.readString();
            this.pos = parcel.createTypedArrayList(PosEntity.CREATOR);
        }
    }
}
