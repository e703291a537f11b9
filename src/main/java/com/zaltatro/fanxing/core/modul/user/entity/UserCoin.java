/*
 * Public fields for a user's coin balance, logo, id and nickname, plus manager and live flags.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class UserCoin implements BaseEntity {

    public double coin;
    public String userLogoM;
    public long userId;
    public String nickName;
    public int managerRooms;//!=0是管理员
    public int liveStatus;//! 1为直播中 0为未直播
}
