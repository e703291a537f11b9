/*
 * Groups a UserListDataBean and a VideoListDataBean into one object.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SearchResult implements BaseEntity{

    public UserListDataBean user_data;
    public VideoListDataBean video_data;
}
