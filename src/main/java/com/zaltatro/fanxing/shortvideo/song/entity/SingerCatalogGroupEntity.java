/*
 * Groups a list of Singer entries under one title string, with no logic.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class SingerCatalogGroupEntity implements BaseEntity {
    public String title;
    public List<Singer> singers;

}
