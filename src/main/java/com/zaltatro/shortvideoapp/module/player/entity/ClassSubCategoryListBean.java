/*
 * Holds subject totals, answered-question count and the VideoCategoryBean list for a subcategory
 * response.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class ClassSubCategoryListBean implements BaseEntity {
    public int count;//所有科目总题数
    public int question_count;//自定义科目总题数
     public int answer_count;//答题数（已经做过的）
    public List<VideoCategoryBean> list;
}
