package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

public class HasNewBean  implements ListenerCallback {


    public boolean has_new;
    public int total;
    public int like;
    public int system;
}
