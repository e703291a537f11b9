/*
 * Loads one user's fans/follow list page by page and hands each result or error back to a
 * ListView2. The user id comes from the KEY_KG_ID argument. Each load asks the request object for
 * 30 rows of the next page. The base class's loading flag turns away a second load until the
 * callback finishes, and the page index only moves forward after a successful response.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.FansFollowListRequest;

public class FansFollowListPresenter extends BaseListPresenter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
    private long userId;
    private int fansCount;
    private FansFollowListRequest api;

    public FansFollowListPresenter(MineFollowListContract.ListView2<SVMineFansFollowListEntity.SVMineFansFollowEntity> v,
                               Bundle args) {
        super(v, args);
    }

    @Override
    public void load(final boolean fresh) {
        // If a load is already running, this call is dropped rather than queued.
        if (tryStartLoading()) {
            return;
        }
        if (!isViewGone() && view.hasMore()) {
            view.setRefreshing(true);
        }
        if (api == null) {
            api = createApi();
        }
        // A refresh always asks for page 1; otherwise the page after the last loaded one, e.g. 3
        // after page 2. The index is stored only in onSuccess, so after an error the same page is
        // asked for again.
        final int page = nextPageIndex(fresh);
        api.loadFansFollowList(userId, page, 30, new ResponseCallback<BaseResponse<SVMineFansFollowListEntity>>() {
            @Override
            public void onSuccess(BaseResponse<SVMineFansFollowListEntity> response) {
                SVMineFansFollowListEntity data;
                data = response.data;
                finishLoading();
                setPageIndex(page);
                if (data != null) {
                    if (fresh) {
                        fansCount = data.list.size();
                    }
                    hasMore = data.hasNext;
                }
                if (!isViewGone()) {
                    view.setRefreshing(false);
                    view.onData(fresh, data == null ? null : data.list);
                }
            }

            @Override
            public void showError(int errorCode, String msg) {
                // A code of -1 is sent through onNetworkError, which calls back in with 100000 and
                // so ends in the branch below with an empty message.
                if (errorCode == -1) {
                    onNetworkError();
                } else {
                    finishLoading();
                    if (!isViewGone()) {
                        view.setRefreshing(false);
                        view.onError(fresh, errorCode, msg);
                    }
                }
            }

            public void onNetworkError() {
                showError(100000, "");
            }
        });
    }

    protected FansFollowListRequest createApi() {
        return new FansFollowListRequest(view.getContext(), 0);
    }

    @Override
    public void readArguments(Bundle args) {
        // This runs from the superclass constructor, before this class's constructor body. userId
        // has no field initializer, so the value set here survives construction. A Bundle without
        // the key gives -1, which isSelf treats as not the logged-in user.
        if (args != null) {
            userId = args.getLong("KEY_KG_ID", -1);
        }
    }

    @Override
    public boolean isSelf() {
        return userId > 0 && userId == LoginSession.getUserId();
    }
}
