/*
 * Holds one fan's profile: ids, nickname, level icons, counts and live-room state. The private
 * stream type and live mode, read through getters, feed isAllowFullScreen, which permits full
 * screen only for the top stream type in single-screen mode.
 */
package com.zaltatro.fanxing.core.modul.information.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 粉丝实体类
 */
public class FansInfo implements BaseEntity {

	public int userId;
	public int followUserId;
	public String nickName;
	public int richLevel;
	public int starLevel;
	public String starIcon;
	public String richIcon;
	public int fansCount;
	public int followCount;
	public int roomId;
	/**
	 * Defaults to 0, the same value as LIVE_STATUS_OFFLINE.
	 */
	public int isLive = 0;
	public String userLogo;
	public int isEach;
	public int isHasView;
	public long addTime;
	
	/**
	 * Starts at STREAMTYPE_SUPER_DEFINITION (2); only a getter is declared, so no method of this
	 * class changes it.
	 */
	private int streamType = 2;
    
    /**
     * Starts at LIVEMODE_SINGLE_SCREEN (0); like streamType, it has no setter here.
     */
    private int liveMode = 0;
	
	private int isPk;// 是否是PK状态(0：非PK，1：PK)
	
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
    
    /**
     * 未开播
     */
    public static final int LIVE_STATUS_OFFLINE = 0;
    
    /**
     * 开播
     */
    public static final int LIVE_STATUS_LIVE = 1;
    
    /**
     * 暂离
     */
    public static final int LIVE_STATUS_PAUSE_LIVE = 2;

    public int getStreamType() {
           return streamType;
       }

       public int getLiveMode() {
           return liveMode;
       }
       
       public int getIsPk() {
           return isPk;
       }

       public void setIsPk(int isPk) {
           this.isPk = isPk;
       }

       /**
        * With the defaults, 2 and 0, this returns true; liveMode 1 with streamType 2 gives false.
        */
       public boolean isAllowFullScreen() {
           return (streamType == STREAMTYPE_SUPER_DEFINITION && liveMode == LIVEMODE_SINGLE_SCREEN);
       }
}
