/*
 * Holds one banner entry with link, image, ids, type, interview-room, PK and concert fields behind
 * getters. Stream type and live mode are private with setters and getters, and isAllowFullScreen
 * combines them; the other fields have only getters, so apart from userId and isPk they cannot be
 * changed through the shown methods.
 */
package com.zaltatro.fanxing.core.modul.livehall.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * banner
 */
public class BannerIndexEntity implements BaseEntity {

    private String url;
    private String image;
    private int status;
    private long userId;
    private long kugouId;
    private int roomId;
    private int focusId;
    private int type;
    //是否是面对面排麦(1：是  0：不是)
    private int isInterviewRoom;
    //面对面排麦台的ID
    private int interviewRoomId;
    
    private int isPk;// 是否是PK状态(0：非PK，1：PK)
    /**
     * The initialiser reads a static constant declared lower in the class; that is legal because
     * static finals are set before any instance exists, so a new object starts at 2.
     */
    private int streamType = STREAMTYPE_SUPER_DEFINITION;
    /**
     * Starts at LIVEMODE_SINGLE_SCREEN (0), so a fresh banner allows full screen until a setter
     * changes either field.
     */
    private int liveMode = LIVEMODE_SINGLE_SCREEN;
    
    private int concertType;// 是否是线下演唱会 0 - 普通，1 - 线下演唱会
    private long concertId;//线下演唱会id
   
    
    public int getIsPk() {
        return isPk;
    }

    public void setIsPk(int isPk) {
        this.isPk = isPk;
    }
    
    /**
     * No range check: any int is stored, and anything but 0 makes isAllowFullScreen return false.
     */
    public void setLiveMode(int liveMode) {
        this.liveMode = liveMode;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
    
    public int getStreamType() {
        return streamType;
    }

    public int getLiveMode() {
        return liveMode;
    }
    
    /**
     * 普清
     */
    public static final int STREAMTYPE_ORDINARY_DEFINITION = 0;
    /**
     * 超清
     */
    public static final int STREAMTYPE_HIGH_DEFINITION = 1;
    /**
     * 蓝光
     */
    public static final int STREAMTYPE_SUPER_DEFINITION = 2;
    /**
     * 单人
     */
    public static final int LIVEMODE_SINGLE_SCREEN = 0;
    /**
     * 双人左右
     */
    public static final int LIVEMODE_LEFTRIGHT_SCREEN = 1;
    /**
     * 双人大小
     */
    public static final int LIVEMODE_BIGSMALL_SCREEN = 2;

    public int getIsInterviewRoom() {
        return isInterviewRoom;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public int getInterviewRoomId() {
        return interviewRoomId;
    }

    public String getImage() {
        return image;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public int getFocusId() {
        return focusId;
    }

    public String getUrl() {
        return url;
    }

    public long getKugouId() {
        return kugouId;
    }
    
    public long getConcertId() {
        return concertId;
    }

    public int getConcertType() {
        return concertType;
    }
    
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * 判断是否可以支持全屏观看
     */
    public boolean isAllowFullScreen() {
        // For example, setStreamType(1) with liveMode 0 gives false; setStreamType(2) then
        // setLiveMode(2) also gives false.
        return (streamType == STREAMTYPE_SUPER_DEFINITION && liveMode == LIVEMODE_SINGLE_SCREEN);
    }
   
}
