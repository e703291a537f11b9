/*
 * Data holder with four public string fields and no behaviour; callers read and write them
 * directly.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * One operation slot (banner) delivered with the hot video list.
 */
public class ShortVideoOperateEntity implements BaseEntity {
    public String id;
    public String title;
    public String img;
    public String url;
}
