/*
 * Loads a user's liked-video list page by page for the list view, using the user id read from the
 * saved state. setLoading asks ApiRequests for 30 items of the computed page. On a reply it
 * records the page and the hasNext flag, then hands the list or an error to the view unless the
 * view is gone. isSelf compares that id with the logged-in user to tell whether the list is the
 * viewer's own.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;

public class LikeListPresenter extends BaseListPresenter<SVMineLikeListEntity.SVMineLikeEntity> {
    private long kugouId;
    private boolean needReload;

    public LikeListPresenter(MineFollowListContract.ListView2<SVMineLikeListEntity.SVMineLikeEntity> view, Bundle args) {
        super(view, args);
    }

    @Override
    public void restoreState(Bundle state) {
        if (state != null) {
            // A missing key gives -1, which isSelf treats as not the current user because it
            // requires a positive id. A null state leaves the id unchanged, which is 0 on a fresh
            // instance.
            kugouId = state.getLong("KEY_KG_ID", -1);
        }
    }

    @Override
    public void setLoading(final boolean refresh) {
        // A true result from tryStartLoading ends the call without sending any request.
        if (tryStartLoading()) return;
        // needReload is one-shot: it shows the refresh spinner once and is cleared so later loads
        // skip it.
        if (needReload) {
            needReload = false;
            view.setRefreshing(true);
        }
        // page is captured as final so the callback commits exactly the index it requested;
        // setPageIndex is called only in onSuccess.
        final int page = nextPageIndex(refresh);
        ApiRequests.getUserLikeList(kugouId, page, 30, new ResponseCallback<BaseResponse<SVMineLikeListEntity>>() {
            @Override
            public void onSuccess(BaseResponse<SVMineLikeListEntity> response) {
                SVMineLikeListEntity data = response.data;
                finishLoading();
                setPageIndex(page);
                // With a null body hasMore keeps its previous value and the view receives a null
                // list.
                if (data != null) {
                    hasMore = data.hasNext;
                }
                if (!isViewGone()) {
                    view.setRefreshing(false);
                    view.onData(refresh, data == null ? null : data.list);
                }
            }

            @Override
            public void showError(int errorCode, String message) {
                finishLoading();
                if (!isViewGone()) {
                    view.setRefreshing(false);
                    // An errorCode of -1 reaches the view as 100000 with an empty message; every
                    // other code and message pass through unchanged.
                    if (errorCode == -1) {
                        view.onError(refresh, 100000, "");
                    } else {
                        view.onError(refresh, errorCode, message);
                    }
                }
            }
        });
    }

    @Override
    public void onItemBound(RecyclerView recyclerView, int position) {
        if (view != null) {
            view.onItemBound(recyclerView, position);
        }
    }

    @Override
    public boolean isSelf() {
        return kugouId > 0 && kugouId == LoginSession.getUserId();
    }
}
