/*
 * Holds a title and a list of SVActQuestionOpt options and moves them across Android Parcels.
 * CREATOR rebuilds an instance through the protected Parcel constructor, which reads the fields in
 * the same order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class SVActQuestionList implements Parcelable, BaseEntity {
    public static final Creator<SVActQuestionList> CREATOR =
            new Creator<SVActQuestionList>() {
                @Override
                public SVActQuestionList createFromParcel(Parcel source) {
                    return new SVActQuestionList(source);
                }

                @Override
                public SVActQuestionList[] newArray(int size) {
                    return new SVActQuestionList[size];
                }
            };
    public String title;
    public List<SVActQuestionOpt> options;

    /**
     * Reads title first and then options, mirroring writeToParcel; reordering either side would
     * misalign the stream. createTypedArrayList builds each element with SVActQuestionOpt.CREATOR,
     * and a null list written by writeTypedList comes back as null.
     */
    protected SVActQuestionList(Parcel in) {
        this.title = in.readString();
        this.options = in.createTypedArrayList(SVActQuestionOpt.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.options);
    }
}
