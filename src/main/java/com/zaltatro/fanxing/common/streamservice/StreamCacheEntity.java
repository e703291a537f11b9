/*
 * Wraps a StreamInfo with the room id and type it was cached under and the time it was created.
 * The cache helper matches entries with isSameEntity and compares getUpdateTimes against its
 * timeout to judge age.
 */
package com.zaltatro.fanxing.common.streamservice;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 流缓存对象
 *
 */
public class StreamCacheEntity implements BaseEntity {
    private long roomid; // 房间id
    private int roomType; // 房间类型
    private StreamInfo mStreamInfo; // 流信息
    private long updateTimes; // 更新时间

    /**
     * Gives zero ids and a null stream, but still stamps the current time.
     */
    public StreamCacheEntity() {
        this(0, 0, null);
    }

    public StreamCacheEntity(long roomId, int roomType, StreamInfo streamInfo) {
        this.roomid = roomId;
        this.roomType = roomType;
        this.mStreamInfo = streamInfo;
        // The creation time is the only timestamp the cache checks; setUpdateTimes can move it and
        // so change when the entry expires.
        this.updateTimes = System.currentTimeMillis();
    }

    public long getRoomid() {
        return roomid;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public StreamInfo getStreamInfo() {
        return mStreamInfo;
    }

    public void setStreamInfo(StreamInfo streamInfo) {
        this.mStreamInfo = streamInfo;
    }

    public long getUpdateTimes() {
        return updateTimes;
    }

    public void setUpdateTimes(long updateTimes) {
        this.updateTimes = updateTimes;
    }

    /**
     * Both room id and type must match; the same room under another type is a separate cache
     * entry.
     */
    public boolean isSameEntity(long roomId, int roomType) {
        return this.roomid == roomId && this.roomType == roomType;
    }
}
