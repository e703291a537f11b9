package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.coremodule.aboutme.api.FansFollowListApi;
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
    protected FansFollowListApi createApi() {
        // The 1 selects the fans list in FansFollowListApi; the follow list is built with a
        // different type value.
        return new FansFollowListApi(view.getContext(), 1);
    }
}
