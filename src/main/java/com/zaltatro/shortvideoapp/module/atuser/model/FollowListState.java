/*
 * Contract for the shared mention-selection state: the list of chosen users and a numeric total,
 * read and written by each presenter that receives it in its constructor.
 */
package com.zaltatro.shortvideoapp.module.atuser.model;

import com.zaltatro.shortvideoapp.common.host.ServiceMarker;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public interface FollowListState extends ServiceMarker {
    void setFocusUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> focusUsers);

    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getFocusUsers();

    void setTotal(int total);

    int getTotal();
}
