/*
 * A Parcelable record of a path plus start and end times. The parcel order is path, startms,
 * endms, and the protected Parcel constructor reads them in that same order. Subclasses extend the
 * layout by appending their own fields after calling super.
 */
package com.zaltatro.shortvideo.media.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded file and the time range (ms) it covers.
 */
public class FileSegment implements Parcelable {
    public String path;
    public long startms;
    public long endms;

    public FileSegment(String path) {
        this.path = path;
    }

    protected FileSegment(Parcel in) {
        path = in.readString();
        startms = in.readLong();
        endms = in.readLong();
    }

    /**
     * The duration is end minus start, cast to int. For example, 1500 to 4000 gives 2500, and an
     * end left at 0 after a positive start gives a negative value.
     */
    public int getDuration() {
        return (int) (endms - startms);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(startms);
        dest.writeLong(endms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileSegment> CREATOR = new Creator<FileSegment>() {
        @Override
        public FileSegment createFromParcel(Parcel in) {
            return new FileSegment(in);
        }

        @Override
        public FileSegment[] newArray(int size) {
            return new FileSegment[size];
        }
    };
}
