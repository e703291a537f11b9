package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

/**
 * Per-user cache entry holding the user id, a count and the user entity.
 */
public class HistoryCacheItem implements ListenerCallback

{
    public long kugouId;
    public int count;
    public SVMineFansFollowListEntity.SVMineFansFollowEntity entity;
}
