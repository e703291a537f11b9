/*
 * Data holder for the extra fields of a live or concert push message, exposed as plain getters and
 * setters.
 */
package com.zaltatro.fanxing.push.entity;

import com.zaltatro.shortvideo.common.model.entity.BaseEntity;

/**
 * No setter validates its value, so unset int fields read 0, startTime reads 0L and string fields
 * read null.
 */
public class KugouliveMessageExtras implements BaseEntity {

    private String coverImg;
    private String h5Url;
    private String singer;
    private String title;
    /**
     * startTime is the only long field; the other numbers are ints, so values outside int range
     * cannot be held.
     */
    private long startTime;
    private int type;
    private int concertId;
    private int concertType;
    private int liveType;
    private int statues;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getConcertId() {
        return concertId;
    }

    public void setConcertId(int concertId) {
        this.concertId = concertId;
    }

    public int getConcertType() {
        return concertType;
    }

    public void setConcertType(int concertType) {
        this.concertType = concertType;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public int getStatues() {
        return statues;
    }

    public void setStatues(int statues) {
        this.statues = statues;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
