package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.coremodule.aboutme.request.FansFollowListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

/**
 * Presenter for the fans list; it reuses the shared fans/follow paging and only changes which list
 * the API is asked for.
 */
public class FansListPresenter extends FansFollowListPresenter {
    public FansListPresenter(
            MineFollowListContract.ListView2<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, Bundle args) {
        super(view, args);
    }

    @Override
    protected FansFollowListRequest createApi() {
        // The 1 selects the fans list in FansFollowListRequest; the follow list is built with a
        // different type value.
        return new FansFollowListRequest(view.getContext(), 1);
    }
}
