/*
 * Holds one scanned media item, either audio or video, together with its clip range and clip
 * output path, and carries it between components as a Parcelable. The cover URI and the clipped
 * path are computed on first use and cached in fields, and both cached values travel through the
 * parcel. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.zaltatro.shortvideoapp.module.ugc.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.File;
import java.util.UUID;

public class SvUgcMediaEntity implements Parcelable, BaseEntity {
    public String mPath;
    public String mName;
    public int mDuration;
    public String mCoverPath = "";
    /**
     * Marked transient, yet still written to and read from the parcel, since transient only
     * affects Java serialization.
     */
    private transient Uri mCoverUri;
    public int mId;
    public long mSize;
    public long mDate;
    public int type;
    public String mAuthor;

    public long mClipStart;
    public long mClipEnd;
    public String mClipDuration;
    private String mClippedPath;

    public SvUgcMediaEntity() {
    }

    protected SvUgcMediaEntity(Parcel in) {
        mPath = in.readString();
        mName = in.readString();
        mDuration = in.readInt();
        mCoverPath = in.readString();
        mCoverUri = in.readParcelable(Uri.class.getClassLoader());
        mId = in.readInt();
        mSize = in.readLong();
        mDate = in.readLong();
        type = in.readInt();
        mAuthor = in.readString();
        mClipStart = in.readLong();
        mClipEnd = in.readLong();
        mClipDuration = in.readString();
        mClippedPath = in.readString();
    }

    /**
     * Built once from mPath as a file-scheme URI, and encodedPath keeps the path as given without
     * escaping it. Returns null while mPath is empty and nothing is cached.
     */
    public Uri getCoverUri() {
        if (mCoverUri == null && !TextUtils.isEmpty(mPath)) {
            mCoverUri = new Uri.Builder().scheme("file")
                    .encodedPath(mPath)
                    .build();
        }
        return mCoverUri;
    }

    public boolean isAudio() {
        return type == 2;
    }

    /**
     * The name is the MD5 of mPath plus a random UUID, so two fresh calls would differ. Caching
     * the first result keeps one output path per entity, including after parceling.
     */
    public String getClippedPath() {
        if (TextUtils.isEmpty(mClippedPath)) {
            mClippedPath = Md5Utils.md5(mPath) + UUID.randomUUID().toString();
            File file = new File(AppConfig.ugcDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The directory string is joined to the name with no separator added, and the ".m4a"
            // suffix is fixed.
            mClippedPath = AppConfig.ugcDir + mClippedPath + ".m4a";
        }
        return mClippedPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeInt(mDuration);
        dest.writeString(mCoverPath);
        dest.writeParcelable(mCoverUri, flags);
        dest.writeInt(mId);
        dest.writeLong(mSize);
        dest.writeLong(mDate);
        dest.writeInt(type);
        dest.writeString(mAuthor);
        dest.writeLong(mClipStart);
        dest.writeLong(mClipEnd);
        dest.writeString(mClipDuration);
        dest.writeString(mClippedPath);
    }

    public static final Creator<SvUgcMediaEntity> CREATOR = new Creator<SvUgcMediaEntity>() {
        @Override
        public SvUgcMediaEntity createFromParcel(Parcel in) {
            return new SvUgcMediaEntity(in);
        }

        @Override
        public SvUgcMediaEntity[] newArray(int size) {
            return new SvUgcMediaEntity[size];
        }
    };
}
