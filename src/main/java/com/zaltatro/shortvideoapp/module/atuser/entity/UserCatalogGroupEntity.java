/*
 * A titled group of followed-user entries, the element type UserCatalogGroupProtocol's group
 * request delivers through its list callback.
 */
package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public class UserCatalogGroupEntity implements BaseEntity {
    public String title;
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> focusUsers;
}
