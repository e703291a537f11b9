/*
 * Holds a list of FollowEntity users as a public field, with no logic of its own.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class FollowListEntity implements BaseEntity {

    public List<FollowEntity> users;

}
