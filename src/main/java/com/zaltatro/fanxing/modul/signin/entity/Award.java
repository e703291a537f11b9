/*
 * Holds one sign-in reward (template id, type, count, text and URL) and carries it between Android
 * components as a Parcelable. Equality treats any two awards of the empty type as equal; any other
 * pair matches only on type and tplId.
 */
package com.zaltatro.fanxing.modul.signin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class Award implements Parcelable, BaseEntity {

    public int tplId;
    public String type;
    public int num;
    public String info;
    public String url;

    /**
     * Values expected in type; of these, only TYPE_EMPTY is read here, by equals, which compares
     * it without regard to case.
     */
    public static final String TYPE_STAR_CARD = "StarCard";
    public static final String TYPE_VIP = "Vip";
    public static final String TYPE_GIFT = "Gift";
    public static final String TYPE_CAR = "Car";
    public static final String TYPE_EMPTY = "empty";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, string, int, string, string) must match the reads in
        // createFromParcel, or every field after a change is misread.
        dest.writeInt(this.tplId);
        dest.writeString(this.type);
        dest.writeInt(this.num);
        dest.writeString(this.info);
        dest.writeString(this.url);
    }

    /**
     * Android finds this static field by name to rebuild Award instances from a Parcel.
     */
    public static final Parcelable.Creator<Award> CREATOR = new Parcelable.Creator<Award>() {
        public Award createFromParcel(Parcel parcel) {
            Award award = new Award();
            award.tplId = parcel.readInt();
            award.type = parcel.readString();
            award.num = parcel.readInt();
            award.info = parcel.readString();
            award.url = parcel.readString();
            return award;
        }

        public Award[] newArray(int size) {
            return new Award[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Award) {
            Award other = (Award) obj;
            // For example, {type "EMPTY", tplId 3} equals {type "empty", tplId 9}, because the ids
            // are not compared for empty awards.
            if (type.equalsIgnoreCase(TYPE_EMPTY) && other.type.equalsIgnoreCase(TYPE_EMPTY)) {
                return true;
            }
            // The type match is case-sensitive, and num, info and url are ignored, so two "Gift"
            // awards with tplId 5 but different num are equal.
            return type.equals(other.type) && tplId == other.tplId;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Award{" +
                "tplId=" + tplId +
                ", type='" + type + '\'' +
                ", num=" + num +
                ", info='" + info + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
