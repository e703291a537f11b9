/*
 * Page of liked-video results: list holds entries that pair a user record with a video and two
 * time values, and hasNext travels alongside.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * <p/> 我的赞
 */

public class SVMineLikeListEntity implements BaseEntity {

    public List<SVMineLikeEntity> list;
    public boolean hasNext;
    public static class SVMineLikeEntity implements BaseEntity {
        public LoginUserInfo user;
        public long addtime;
        public long time;
        public OpusInfo video;
    }
}
