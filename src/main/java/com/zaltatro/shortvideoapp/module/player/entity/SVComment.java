/*
 * Plain data holder for one comment: ids, user and parent-user fields, content, status and type
 * codes, timestamps kept as strings, a nested Like, a nested Shortvideo and a list of AtUserEntity
 * entries.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;

import java.util.List;

public class SVComment implements BaseEntity {
    public String special_child_id;
    public int delPid;
    public String content;
    public int status;
    public int pid;
    public int user_id;
    public String user_name;
    public String user_sex;
    public String user_pic;
    public String puser;
    public String puser_id;
    public String pcontent;
    public String id;
    public String addtime;
    public String updatetime;
    /**
     * Defaults to an empty string rather than null when nothing assigns it.
     */
    public String video_cover = "";
    public String action;
    public int content_type; //内容类型
    public int reply_num;
    public Like like;
    public Shortvideo shortvideo;
    public int star_v_status;
    public List<AtUserEntity> mAtUserList;

    /**
     * Like and Shortvideo are inner (non-static) classes, so creating one directly needs an
     * enclosing SVComment instance.
     */
    public class Like implements BaseEntity {
        public boolean haslike;
        public int count;
    }

    public class Shortvideo implements BaseEntity {
        public String at;
    }

}
