/*
 * The follow flag is the only field changed after loading.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * A user recommended for following. Two entries are the same user when their ids match.
 */
public class UserRecommendEntity implements BaseEntity {
    public long user_id;
    public String nick_name;
    public String user_logo;
    public boolean is_follow;

    public long getUser_id() {
        return user_id;
    }

    public boolean isFollow() {
        return is_follow;
    }

    public void setFollow(boolean follow) {
        this.is_follow = follow;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only user_id; name, logo and follow flag do not count.
        return o instanceof UserRecommendEntity && ((UserRecommendEntity) o).user_id == user_id;
    }

    @Override
    public int hashCode() {
        // Hashes the id the same way equals compares it, so equal users always share a hash.
        return Long.valueOf(user_id).hashCode();
    }
}
