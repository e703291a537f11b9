/*
 * Holds one page of poet entries for a course, with the course name and picture, paging info and
 * counts of finished and unfinished tasks.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class ClassPoetListBean implements BaseEntity {

    public boolean hasNext;//是否还有下页
    public int count;//总数
    public List<Poet> list;
    public String name;//课程名
    public String pic_url;//课程图片
    public int unfinish_count;//未做任务数
    public int finish_count;//已做任务数

    public static class Poet implements  BaseEntity{
        public int id;//课程内容id
        public String title;//标题
        public String author;//作者
        public String face_url;//封面
        /**
         * Per-entry count, kept apart from the outer bean's finish_count, which the page reports
         * as the number of tasks already done.
         */
        public int finish_count;
    }
}
