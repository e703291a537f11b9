/*
 * Holds a list of LoginUserInfo entries with a hasNext flag; SearchResult uses it as user_data.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class UserListDataBean implements BaseEntity{

    public boolean hasNext;
    public List<LoginUserInfo> list;
}
