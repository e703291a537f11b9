package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * Holds the name and filter values of one singer category.
 */
public class SingerCatalogEntity implements ListenerCallback {

    public String name;
    public int sex_type;
    public String area_type;
}
