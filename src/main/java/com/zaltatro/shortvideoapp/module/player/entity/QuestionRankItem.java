/*
 * Plain holder for one leaderboard row: rank, user id, nickname, avatar and awarded coins, read
 * directly through its public fields.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class QuestionRankItem implements BaseEntity {
    /**
     * 排名
     */
    public int rank;
    /**
     * 用户id
     */
    public long kugou_id;
    /**
     * 昵称
     */
    public String name;
    /**
     * 头像
     */
    public String img;
    /**
     * 奖励的小样币
     */
    public int gold_num;
}
