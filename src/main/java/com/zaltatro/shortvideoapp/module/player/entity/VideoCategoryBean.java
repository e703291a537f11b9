/*
 * Describes one category with its ids, name, colors, icon and image url, several counters and a
 * priority, all as public fields with no logic.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class VideoCategoryBean implements BaseEntity{

    public String class_name;
    public int cid;     //分类ID
    public int sid;        //二级分类ID
    public String icon;
    public String name;		//分类名称
    public String bg_color;		//背景颜色
    public String txt_color;	//字体颜色
    public String pic_url;		//背景图片的链接
    public int a_count;
    public int q_count;
    public int count;
    public int second_count;
    public int priority;   //优先级
}
