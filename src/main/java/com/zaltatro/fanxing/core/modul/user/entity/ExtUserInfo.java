/*
 * Holds extra profile figures for a user: work, image and album counts, room id, balances, live
 * time, membership status, VIP and several flags. Most fields are read only through getters;
 * starCard, isLook, isGift, albumCount, opusCount and imgCount are the only ones with setters, and
 * imgCount alone checks its input.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class ExtUserInfo implements BaseEntity {

    /**
     * The three counts start at 0 and change only through their setters.
     */
    private int opusCount;
    private int imgCount;
    private int albumCount;

    /**
     * The value is only returned as stored; this class has no setter for roomId.
     */
    public long getRoomId() {
        return roomId;
    }

    /**
     * 我的房间id
     */
    private long roomId;
    /**
     * 我的酷狗币
     */
    private double bean;

    /**
     * 我的酷狗币
     */
    @Deprecated
    private double coin;

    /**
     * 我的直播时长
     */
    private String liveTimes;

    /**
     * 会员情况：0:开通;1:当前紧急状态; 2:到期状态;3:已暂停状态
     */
    private int status;

    /**
     * 是否vip:1是，其他否
     */
    private int vip;

    /**
     * 星卡 暂定
     */
    private int starCard = 0;

    /**
     * 是否有观看记录:1是，其他否
     */
    private int isLook;

    /**
     * 是否有收获礼物
     */
    private int isGift;

    private int lastLiveTime;

    /**
     * 购买的人气卡等级
     */
    private int buyRichLevel;

    public double getBean() {
        return bean;
    }

    public String getLiveTimes() {
        return liveTimes;
    }

    public int getStatus() {
        return status;
    }

    public int getVip() {
        return vip;
    }

    public int getStarCard() {
        return starCard;
    }

    /**
     * Stored as given, with no range check, unlike setImgCount below.
     */
    public void setStarCard(int starCard) {
        this.starCard = starCard;
    }

    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    /**
     * 获取是否有收获礼物的数字
     */
    public int getIsGift() {
        return isGift;
    }

    public int getBuyRichLevel() {
        return buyRichLevel;
    }

    /**
     * Returns whatever setAlbumCount stored last, or 0 if it was never called.
     */
    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getLastLiveTime() {
        return lastLiveTime;
    }

    public int getOpusCount() {
        return opusCount;
    }

    /**
     * 设置发布的作品数量
     */
    public void setOpusCount(int opusCount) {
        this.opusCount = opusCount;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        // Negative counts are ignored and the field keeps its previous value, so setImgCount(5)
        // then setImgCount(-1) leaves 5, while setImgCount(0) does clear it.
        if (imgCount >= 0) {
            this.imgCount = imgCount;
        }
    }
}
