/*
 * Carries a follow state and a user id; the class defines UNFOLLOW (0) and FOLLOW (1), but the
 * constructor stores any int unchecked.
 */
package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * 关注状态更新事件
 */
public class FollowStateEvent {
    /**
     * 未关注
     */
    public static final int UNFOLLOW = 0;
    /**
     * 已关注
     */
    public static final int FOLLOW = 1;
    /**
     * 关注状态
     */
    public int followState;
    /**
     * 用户ID
     */
    public long userId;

    public FollowStateEvent(int followState, long userId) {
        this.followState = followState;
        this.userId = userId;
    }
}
