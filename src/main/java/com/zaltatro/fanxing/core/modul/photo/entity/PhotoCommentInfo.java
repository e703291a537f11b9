/*
 * Plain data holder for one photo comment, the type returned by the comment list and add-comment
 * requests.
 */
package com.zaltatro.fanxing.core.modul.photo.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class PhotoCommentInfo implements BaseEntity {
    public long addTime;
    public String content;
    public String nickName;
    public int parentId;
    public int photoDiscussId;
    public int photoId;
    public int userId;
    public String userLogo;
}
