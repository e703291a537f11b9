/*
 * Plain data holder for one system message: sender, work, send time, type, title, content and
 * reward picture. Its jump_type takes the values 1 to 4 of the JUMP_TO_ constants.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

//系统消息
public class CCSysMsgEntity implements BaseEntity {
    public static final int JUMP_TO_TASK = 1;
    public static final int JUMP_TO_NULL = 2;
    public static final int JUMP_TO_CATEGORY = 3;
    public static final int JUMP_TO_USER_HOME = 4;

    public int cid;
    public int sid;
    public long kugou_id;   //用户kugou_id
    public long opus;       //作品id
    public long send_time;  //发送时间
    public int type;        //消息类型
    public String title;    //消息标题
    public String content;  //消息内容
    public int jump_type;   //跳转类型 1跳转任务 2无 3跳转品类 4跳转用户主页
    public String award_pic;//奖品图片
    public int rank_award_type;
}
