/*
 * Plain holder for a singer's id, name and image; singerLetter starts empty, never null.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class Singer implements BaseEntity{
    public int id;
    public String name;
    public String img;

    public String singerLetter = "";
}
