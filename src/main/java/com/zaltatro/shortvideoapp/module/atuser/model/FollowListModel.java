/*
 * In-memory FollowListState that stores the chosen-user list and a total, which
 * AtUserSelectedPresenter uses as the cap on how many users can be chosen.
 */
package com.zaltatro.shortvideoapp.module.atuser.model;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

public class FollowListModel implements FollowListState {
    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> focusUsers = new ArrayList<>();
    private int total;

    @Override
    public void setFocusUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> focusUsers) {
        this.focusUsers = focusUsers;
    }

    @Override
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getFocusUsers() {
        // A null passed to setFocusUsers is replaced here by a fresh empty list, so callers can
        // always size or add to the result; the stored list itself is returned, not a copy.
        if (focusUsers == null) {
            focusUsers = new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
        }
        return focusUsers;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int getTotal() {
        return total;
    }
}
