/*
 * Holds one option with its content string, option string and people count, parcelled as two
 * strings followed by an int. CREATOR calls the protected constructor, which must read in the
 * order writeToParcel writes.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVActQuestionOpt implements Parcelable, BaseEntity {
    public static final Creator<SVActQuestionOpt> CREATOR =
            new Creator<SVActQuestionOpt>() {
                @Override
                public SVActQuestionOpt createFromParcel(Parcel source) {
                    return new SVActQuestionOpt(source);
                }

                @Override
                public SVActQuestionOpt[] newArray(int size) {
                    return new SVActQuestionOpt[size];
                }
            };
    public String content;
    public String option;
    public int people;

    /**
     * The order must match writeToParcel: content, option, then people. If the two string reads
     * were swapped, content and option would be silently exchanged rather than causing an error,
     * because both are strings.
     */
    protected SVActQuestionOpt(Parcel in) {
        this.content = in.readString();
        this.option = in.readString();
        this.people = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.option);
        dest.writeInt(this.people);
    }
}
