/*
 * Carries a single follow flag as an int, with no accessors.
 */
package com.zaltatro.fanxing.core.modul.focus.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class FollowEntity implements BaseEntity {

    /**
     * 是否关注
     */
    public int isFollow;

}
