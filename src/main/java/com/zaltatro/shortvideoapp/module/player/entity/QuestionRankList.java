package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * 排行榜信息
 */
public class QuestionRankList implements BaseEntity {
    /**
     * 距离下一名需要的小样币
     */
    public int distance_gold_num;
    /**
     * 当前用户排名
     */
    public int user_rank;
    /**
     * 可奖励数量
     */
    public int award_num;
    /**
     * 当前用户小样币
     */
    public int user_gold_num;
    /**
     * 剩余时间
     */
    public long remain_time;
    /**
     * 榜单
     */
    public List<QuestionRankItem> rank_list;
    /**
     * 榜单奖品图像
     */
    public String prize_img;
    /**
     * 榜单奖品名称
     */
    public String prize_name;
}
