/*
 * Carries one download as a plain bean between the table layer, the transfer code and broadcast
 * receivers. Several getter and setter pairs share one field, so a value written under one name is
 * read back at once under its alias, and the size and progress pairs convert between int and float
 * on the way. Parceling writes the twenty-three fields in one fixed order, and CREATOR reads them
 * back in that same order.
 */
package com.zaltatro.fanxing.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download: the song record kept in the download table (name, hash, path, status, bit rate,
 * singer ...) and the state of its transfer (progress, sizes, error and result codes). The file's
 * path, its state, size and progress are one value each under the names the callers use (path and
 * savePath, state and status, size and totalSize, progress and downloadedSize, identifier and hash,
 * module type and task type). It travels in the change broadcast as a Parcelable.
 */
public class DownloadItem implements Parcelable {

    /**
     * Rebuilds an item by reading each value in the exact order writeToParcel wrote it; adding,
     * removing or reordering a field in one place but not the other shifts every later value into
     * the wrong field.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            DownloadItem item = new DownloadItem();
            // Strings written as null come back as null, so name and the other text fields may be
            // null after a round trip.
            item.name = in.readString();
            item.displayName = in.readString();
            item.singer = in.readString();
            item.hash = in.readString();
            item.savePath = in.readString();
            item.fileName = in.readString();
            item.coverPath = in.readString();
            item.coverUrl = in.readString();
            item.url = in.readString();
            item.status = in.readInt();
            item.duration = in.readInt();
            item.bitRate = in.readInt();
            item.songId = in.readInt();
            item.multiTrack = in.readInt();
            item.taskType = in.readInt();
            item.errorCode = in.readInt();
            item.resultCode = in.readInt();
            item.extraCount = in.readInt();
            item.hidden = in.readInt();
            item.singCount = in.readInt();
            item.singTime = in.readLong();
            item.downloadedSize = in.readFloat();
            item.totalSize = in.readFloat();
            return item;
        }

        @Override
        public DownloadItem[] newArray(int size) {
            // Typed array the Parcelable framework uses when reading lists of items; its slots
            // start null.
            return new DownloadItem[size];
        }
    };

    private String name;
    private String displayName;
    private String singer;
    /**
     * Also returned as the identifier, so setIdentifier replaces the hash.
     */
    private String hash;
    /**
     * One path for the file: getPath, getFilePath and getSavePath all read it, and their three
     * setters all overwrite it.
     */
    private String savePath;
    private String fileName;
    private String coverPath;
    private String coverUrl;
    private String url;
    /**
     * Read and written through both the status and the state accessors.
     */
    private int status;
    private int duration;
    private int bitRate;
    private int songId;
    private int multiTrack;
    /**
     * Also the module type: setModuleType and setTaskType write this one field.
     */
    private int taskType;
    private int errorCode;
    private int resultCode;
    private int extraCount;
    private int hidden;
    private int singCount;
    /**
     * The only long field; it goes through writeLong and readLong, so its full range survives the
     * parcel.
     */
    private long singTime;
    private float downloadedSize;
    private float totalSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return savePath;
    }

    /**
     * Same field as setSavePath and setFilePath; the last call through any of them wins.
     */
    public void setPath(String path) {
        this.savePath = path;
    }

    public String getFilePath() {
        return savePath;
    }

    public void setFilePath(String filePath) {
        this.savePath = filePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIdentifier() {
        return hash;
    }

    public void setIdentifier(String identifier) {
        this.hash = identifier;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Casts away the fraction toward zero, e.g. a totalSize of 2048.9f returns 2048.
     */
    public int getSize() {
        return (int) totalSize;
    }

    /**
     * Stored as a float, which holds ints exactly only up to 16,777,216; e.g. setSize(16777217)
     * reads back 16777216.
     */
    public void setSize(int size) {
        this.totalSize = size;
    }

    /**
     * Same truncation as getSize, applied to downloadedSize; this field is shared with
     * getDownloadedSize, so a fractional size set there loses its fraction here.
     */
    public int getProgress() {
        return (int) downloadedSize;
    }

    /**
     * Writes downloadedSize, with the same float precision limit as setSize.
     */
    public void setProgress(int progress) {
        this.downloadedSize = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    public void setState(int state) {
        this.status = state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getMultiTrack() {
        return multiTrack;
    }

    public void setMultiTrack(int multiTrack) {
        this.multiTrack = multiTrack;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getModuleType() {
        return taskType;
    }

    public void setModuleType(int moduleType) {
        this.taskType = moduleType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getSingCount() {
        return singCount;
    }

    public void setSingCount(int singCount) {
        this.singCount = singCount;
    }

    public long getSingTime() {
        return singTime;
    }

    public void setSingTime(long singTime) {
        this.singTime = singTime;
    }

    /**
     * Returns the raw float, fraction included, unlike getProgress.
     */
    public float getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(float downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Raw float total, unlike getSize, which truncates it.
     */
    public float getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(float totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings first, then the ints, singTime as a long and the two sizes as floats; CREATOR
        // must read them in this same order.
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(singer);
        dest.writeString(hash);
        dest.writeString(savePath);
        dest.writeString(fileName);
        dest.writeString(coverPath);
        dest.writeString(coverUrl);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(duration);
        dest.writeInt(bitRate);
        dest.writeInt(songId);
        dest.writeInt(multiTrack);
        dest.writeInt(taskType);
        dest.writeInt(errorCode);
        dest.writeInt(resultCode);
        dest.writeInt(extraCount);
        dest.writeInt(hidden);
        dest.writeInt(singCount);
        dest.writeLong(singTime);
        dest.writeFloat(downloadedSize);
        dest.writeFloat(totalSize);
    }
}
