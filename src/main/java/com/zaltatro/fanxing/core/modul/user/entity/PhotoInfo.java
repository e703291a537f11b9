/*
 * Public fields for one photo: url, thumbnail url, id, name and a discussion count that starts at
 * -1 rather than 0.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class PhotoInfo implements BaseEntity {

    public String url;
    public int photoId;
    public String photoName;
    public String urlThumb;
    public int discussCount = -1;

    public PhotoInfo() {
    }
}
