package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

import java.util.List;

/**
 * singers may be null if the group has none.
 */
public class SingerCatalogGroupEntity implements ListenerCallback {
    public String title;
    public List<Singer> singers;

}
