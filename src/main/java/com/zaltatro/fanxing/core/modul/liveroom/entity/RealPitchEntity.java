/*
 * Holds one pitch record for a song as private fields with plain getters and setters: song id and
 * hash, play position, offset, delay, accuracy, scoring grade and sentence score, plus room and
 * stream names and a sign. No setter validates its value, and toString prints every field.
 */
package com.zaltatro.fanxing.core.modul.liveroom.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 音高记录
 */
public class RealPitchEntity implements BaseEntity {

    private int version;
    private String APPID;
    private int songid;//歌曲id
    private String hash;//歌曲的hash
    private int position;//当前播放位置计数
    private int offset;//音高偏移
    private int delay;//音高到引擎渲染数据的时间间隔
    private int intime;
    private int accuracy;
    private int isSupport;
    private int pitchDisp;
    private String sign;
    private String scoreGrade;
    private int sentenceScore;
    /**
     * Unlike the int room ids in the other entities here, this one is a String.
     */
    private String roomId;
    private String streamName;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null hash prints as hash='null' and an
        // empty one as hash=''; int fields print bare.
        return "RealPitchEntity{" +
                "version=" + version +
                ", APPID='" + APPID + '\'' +
                ", songid=" + songid +
                ", hash='" + hash + '\'' +
                ", position=" + position +
                ", offset=" + offset +
                ", delay=" + delay +
                ", intime=" + intime +
                ", accuracy=" + accuracy +
                ", isSupport=" + isSupport +
                ", pitchDisp=" + pitchDisp +
                ", sign='" + sign + '\'' +
                ", scoreGrade='" + scoreGrade + '\'' +
                ", sentenceScore=" + sentenceScore +
                ", roomId='" + roomId + '\'' +
                ", streamName='" + streamName + '\'' +
                '}';
    }

    /**
     * Song id and hash have separate accessors; setting one does not touch the other.
     */
    public int getSongid() {
        return songid;
    }

    public void setSongid(int songid) {
        this.songid = songid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * Position is stored as given with no range check, so a negative value is kept.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIntime() {
        return intime;
    }

    public void setIntime(int intime) {
        this.intime = intime;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public String getSign() {
        return sign;
    }

    /**
     * The sign is stored and returned as given; nothing here computes or checks it from the other
     * fields.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getAPPID() {
        return APPID;
    }

    /**
     * The lower-case parameter appid writes the upper-case APPID field that getAPPID returns.
     */
    public void setAPPID(String appid) {
        this.APPID = appid;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Delay, like offset, is an int kept as given, with no unit conversion in this class.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getPitchDisp() {
        return pitchDisp;
    }

    public void setPitchDisp(int pitchDisp) {
        this.pitchDisp = pitchDisp;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * scoreGrade is a String while sentenceScore is an int; the two are set independently.
     */
    public String getScoreGrade() {
        return scoreGrade;
    }

    public void setScoreGrade(String scoreGrade) {
        this.scoreGrade = scoreGrade;
    }

    public int getSentenceScore() {
        return sentenceScore;
    }

    public void setSentenceScore(int sentenceScore) {
        this.sentenceScore = sentenceScore;
    }
}
