/*
 * Record that pairs a kugouId and an integer count with the followed-user entry it belongs to,
 * marked as a BaseEntity.
 */
package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

public class HistoryCacheItem implements BaseEntity

{
    public long kugouId;
    public int count;
    public SVMineFansFollowListEntity.SVMineFansFollowEntity entity;
}
