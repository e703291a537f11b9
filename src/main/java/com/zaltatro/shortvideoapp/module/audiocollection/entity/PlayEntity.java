/*
 * Describes one playable audio file: file name, length, size, bit rate, candidate URLs, extension,
 * status and a nested HashOffset. Android can pass it as a Parcelable. writeToParcel writes the
 * flat fields and then hands hash_offset to writeParcelable with the same flags. The protected
 * Parcel constructor, reached through CREATOR, reads the fields back in that order, and HashOffset
 * does the same for its six fields. The class declares no no-argument constructor, so the Parcel
 * constructor is the only one shown.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 音频
 */

public class PlayEntity implements Parcelable, BaseEntity {
    public int q;
    public String fileName;
    public int timeLength;
    public int fileSize;
    public int bitRate;
    public String[] url;
    public String extName;
    public int fileHead;
    public int status;
    public HashOffset hash_offset;

    protected PlayEntity(Parcel in) {
        this.q = in.readInt();
        this.fileName = in.readString();
        this.timeLength = in.readInt();
        this.fileSize = in.readInt();
        this.bitRate = in.readInt();
        // createStringArray pairs with writeStringArray, which records the length first, so a null
        // url array comes back as null and an empty array comes back empty.
        this.url = in.createStringArray();
        this.extName = in.readString();
        this.fileHead = in.readInt();
        this.status = in.readInt();
        // The HashOffset class loader is passed so the platform can find the nested class while
        // unparcelling. A null hash_offset is written as null by writeParcelable and is read back
        // as null here.
        this.hash_offset = in.readParcelable(HashOffset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(q);
        dest.writeString(fileName);
        dest.writeInt(timeLength);
        dest.writeInt(fileSize);
        dest.writeInt(bitRate);
        dest.writeStringArray(url);
        dest.writeString(extName);
        dest.writeInt(fileHead);
        dest.writeInt(status);
        // Passing flags through lets the nested HashOffset see the same write context as this
        // object.
        dest.writeParcelable(hash_offset, flags);
    }

    public static final Parcelable.Creator<PlayEntity> CREATOR = new Parcelable.Creator<PlayEntity>() {
        @Override
        public PlayEntity createFromParcel(Parcel in) {
            return new PlayEntity(in);
        }

        @Override
        public PlayEntity[] newArray(int size) {
            return new PlayEntity[size];
        }
    };

    /**
     * Holds a byte range (start_byte to end_byte) and a millisecond range (start_ms to end_ms),
     * plus a hash and a file type. It is parcelled on its own and nested inside PlayEntity.
     */
    public static class HashOffset implements Parcelable, BaseEntity {
        public String offset_hash;
        public int start_byte;
        public int end_ms;
        public int file_type;
        public int start_ms;
        public int end_byte;

        /**
         * The fields are read in an interleaved order (start_byte, end_ms, file_type, start_ms,
         * end_byte), so keep this order and the write order below identical. The byte and
         * millisecond fields are all ints, so a swap would not fail and would only shift values
         * silently.
         */
        protected HashOffset(Parcel in) {
            this.offset_hash = in.readString();
            this.start_byte = in.readInt();
            this.end_ms = in.readInt();
            this.file_type = in.readInt();
            this.start_ms = in.readInt();
            this.end_byte = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(offset_hash);
            dest.writeInt(start_byte);
            dest.writeInt(end_ms);
            dest.writeInt(file_type);
            dest.writeInt(start_ms);
            dest.writeInt(end_byte);
        }

        public static final Parcelable.Creator<HashOffset> CREATOR = new Parcelable.Creator<HashOffset>() {
            @Override
            public HashOffset createFromParcel(Parcel in) {
                return new HashOffset(in);
            }

            @Override
            public HashOffset[] newArray(int size) {
                return new HashOffset[size];
            }
        };
    }

}
