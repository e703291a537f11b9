/*
 * Extends FileSegment with recording flags. After the parent's path and times, the parcel holds
 * three booleans, the AR id string, then four more booleans, each boolean written as one byte, 0
 * or 1. The Parcel constructor reads in exactly that order, so a field added on one side must go
 * in the same place on the other. Some flags are public fields; the rest are private, behind
 * accessors.
 */
package com.zaltatro.shortvideo.media.record;

import android.os.Parcel;

import java.io.File;

/**
 * One recorded piece of a session, with how it was recorded (accompaniment, user voice, beauty,
 * AR material) and its state (removed, damaged, reversed).
 */
public class RecordFileSegment extends FileSegment {
    public boolean accompany;
    public boolean hasUserVoice;
    public boolean mBeautyEffect;
    public String mARId;
    private boolean openAccompany;
    private boolean removed;
    private boolean damaged;
    private boolean reversed;

    public RecordFileSegment(String path) {
        super(path);
    }

    protected RecordFileSegment(Parcel in) {
        super(in);
        accompany = in.readByte() != 0;
        hasUserVoice = in.readByte() != 0;
        mBeautyEffect = in.readByte() != 0;
        mARId = in.readString();
        openAccompany = in.readByte() != 0;
        removed = in.readByte() != 0;
        damaged = in.readByte() != 0;
        reversed = in.readByte() != 0;
    }

    public void setOpenAccompany(boolean openAccompany) {
        this.openAccompany = openAccompany;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isDamaged() {
        return damaged;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * True when the segment's file is missing or empty.
     */
    public boolean isFileSizeInvalid() {
        // File.length returns 0 for a missing path, so a missing file and an empty file both count
        // as invalid. A null path is checked first, before any File is built from it.
        return path == null || new File(path).length() <= 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(accompany ? (byte) 1 : (byte) 0);
        dest.writeByte(hasUserVoice ? (byte) 1 : (byte) 0);
        dest.writeByte(mBeautyEffect ? (byte) 1 : (byte) 0);
        dest.writeString(mARId);
        dest.writeByte(openAccompany ? (byte) 1 : (byte) 0);
        dest.writeByte(removed ? (byte) 1 : (byte) 0);
        dest.writeByte(damaged ? (byte) 1 : (byte) 0);
        dest.writeByte(reversed ? (byte) 1 : (byte) 0);
    }

    /**
     * Its own CREATOR makes unparceling rebuild this class with its extra fields rather than a
     * bare FileSegment.
     */
    public static final Creator<RecordFileSegment> CREATOR = new Creator<RecordFileSegment>() {
        @Override
        public RecordFileSegment createFromParcel(Parcel in) {
            return new RecordFileSegment(in);
        }

        @Override
        public RecordFileSegment[] newArray(int size) {
            return new RecordFileSegment[size];
        }
    };
}
