/*
 * Holds one page of SVComment entries along with status, message, total count, current page,
 * maxPage and a childrenid.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class SVCommentListResult implements BaseEntity {
    public int status;
    public int count;
    public int current_page;
    public int maxPage;
    public String msg;
    public String childrenid;
    public List<SVComment> list;

}
