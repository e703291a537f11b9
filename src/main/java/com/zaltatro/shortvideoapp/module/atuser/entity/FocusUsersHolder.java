/*
 * Holder for a single list of followed-user entries; it has no behaviour of its own.
 */
package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public class FocusUsersHolder {
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> focusUsers;
}
