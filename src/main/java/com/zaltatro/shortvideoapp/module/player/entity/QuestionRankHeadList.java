/*
 * Groups the day, week, month, quarter and year leaderboards with a config image, and maps a
 * numeric tab type to one of them.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 排行榜入口信息
 */
public class QuestionRankHeadList implements BaseEntity {
    public QuestionRankList rank_day;
    public QuestionRankList rank_quarter;
    public QuestionRankList rank_week;
    public QuestionRankList rank_month;
    public QuestionRankList rank_year;

    public String config_pic;

    /**
     * Type 1 is week, 2 month, 3 quarter, 4 year; 0 and any other value, such as 5 or -1, fall
     * back to the day list, which may be null if it was never set.
     */
    public QuestionRankList getRankList(int type) {
        switch (type) {
            case 1:
                return rank_week;
            case 2:
                return rank_month;
            case 3:
                return rank_quarter;
            case 4:
                return rank_year;
            case 0:
            default:
                return rank_day;
        }
    }
}
