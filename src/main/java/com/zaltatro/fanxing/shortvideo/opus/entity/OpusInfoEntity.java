/*
 * Extends OpusInfo with an integer type, one of the video, climax or MV constants, and carries it
 * through a Parcel together with the parent's fields.
 */
package com.zaltatro.fanxing.shortvideo.opus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusInfoEntity extends OpusInfo {

    public final static int OPUS_TYPE_VIDEO = 1;
    public final static int OPUS_TYPE_CLIMAX = 2;
    public final static int OPUS_TYPE_MV = 3;

    public int type;

    protected OpusInfoEntity(Parcel in) {
        super(in);
        // The type is read after super(in) and written after super.writeToParcel, so both sides
        // keep the same field order; changing one side alone would misread the parcel.
        this.type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
    }

    public static final Creator<OpusInfoEntity> CREATOR = new Creator<OpusInfoEntity>() {
        @Override
        public OpusInfoEntity createFromParcel(Parcel source) {
            return new OpusInfoEntity(source);
        }

        @Override
        public OpusInfoEntity[] newArray(int size) {
            return new OpusInfoEntity[size];
        }
    };
}
