/*
 * Result of a save: a status code plus id, title, list cover and nick name strings that default to
 * empty.
 */
package com.zaltatro.shortvideoapp.module.publish.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SvSaveResultEntity implements BaseEntity {
    public int status;
    public String id = "";
    public String title = "";
    public String list_cover = "";
    public String nick_name = "";
}
