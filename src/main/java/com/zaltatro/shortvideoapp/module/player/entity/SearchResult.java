package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * Combined search reply holding user and video results.
 */
public class SearchResult implements ListenerCallback{

    public UserListDataBean user_data;
    public VideoListDataBean video_data;
}
