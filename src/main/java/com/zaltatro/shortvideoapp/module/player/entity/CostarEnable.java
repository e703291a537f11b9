package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

public class CostarEnable  implements ListenerCallback {
    //0：无权限，1：有权限
    public int enable;
}
