/*
 * A recommended canvas item that moves between Android components as a Parcelable, written and
 * read as five strings in a fixed order.
 */
package com.zaltatro.fanxing.shortvideo.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class RecommentCanvas implements Parcelable, BaseEntity {
    public String link;
    public String thumb;
    public String id;


    public String targetPath;
    public String downloadTag;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both places, or later strings end up in the wrong fields.
     */
    protected RecommentCanvas(Parcel in) {
        link = in.readString();
        thumb = in.readString();
        id = in.readString();
        targetPath = in.readString();
        downloadTag = in.readString();
    }

    public static final Creator<RecommentCanvas> CREATOR = new Creator<RecommentCanvas>() {
        @Override
        public RecommentCanvas createFromParcel(Parcel in) {
            return new RecommentCanvas(in);
        }

        @Override
        public RecommentCanvas[] newArray(int size) {
            return new RecommentCanvas[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(thumb);
        dest.writeString(id);
        dest.writeString(targetPath);
        dest.writeString(downloadTag);
    }

    /**
     * Two canvases match when their link strings are equal, whatever their thumb, id or download
     * fields hold. For other objects the Object identity check applies.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RecommentCanvas) {
            RecommentCanvas other = (RecommentCanvas) o;
            return link.equals(other.link);
        }
        return super.equals(o);
    }
}
