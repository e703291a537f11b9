/*
 * Holds per-category counts returned for a class: a total count, four lists of VideoCategoryBean,
 * a rank-related gold count and the gold balance. It has public fields and no logic.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class ClassCategoryListBean implements BaseEntity {
    public int count;
    //各科目题数
    public List<VideoCategoryBean> list;
    //各自定义科目题数
    public List<VideoCategoryBean> expand_list;
    //知识库、课堂作业、技能科目
    public List<VideoCategoryBean> study_result;
    //第二课堂作业
    public List<VideoCategoryBean> second_result;
    public int rank;//排行落后赠送金币个数
    public int remain_gold_num;//我的金币余额
}
