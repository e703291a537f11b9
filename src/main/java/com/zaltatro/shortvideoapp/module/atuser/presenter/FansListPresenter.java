/*
 * Loads pages of the fans/follow list for one account through FansFollowListRequest, 30 per page,
 * and passes each page to the view. A head load restarts at page 1 and records the total count,
 * and every success updates hasMore from the response's hasNext. Error code -1 is handled as a
 * network error: a head load asks the view to refresh, and a later page reports code 100000. The
 * loading guard admits one request at a time, and every outcome calls finishLoading.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.FansFollowListRequest;
import com.zaltatro.shortvideoapp.module.atuser.FollowContract;

public class FansListPresenter extends BaseListPresenter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    private FansFollowListRequest api;
    private long userId;
    /**
     * Set from the response count on head loads only.
     */
    private int totalCount;

    public FansListPresenter(FollowContract.FollowView<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, long userId) {
        super(view, null);
        this.userId = userId;
    }

    @Override
    public void restoreState(Bundle outState) {
    }

    @Override
    public void onBindItem(RecyclerView recyclerView, int position) {

    }

    @Override
    public void loadPage(final boolean isHeadLoading) {
        if (tryStartLoading()) {
            return;
        }
        // The indicator is shown whenever the view reports more to load, for head loads and
        // next-page loads alike.
        if (!isViewUnavailable() && view.hasMore()) {
            view.setRefreshing(true);
        }
        if (api == null) {
            api = createApi();
        }
        // Loads 30 entries per page for this user; the page number is advanced before the request
        // and stepped back if a next page fails, so the next load asks for that page again.
        api.loadFansFollowList(userId, nextPage(isHeadLoading), 30, new ResponseCallback<BaseResponse<SVMineFansFollowListEntity>>() {

            @Override
            public void showError(int code, String message) {
                // Example: from page 2, nextPage(false) asks for page 3. If that fails, pageIndex
                // drops back to 2, so the next loadPage(false) asks for 3 again.
                if (!isHeadLoading) {
                    pageIndex--;
                }
                // Code -1 goes to the network path. Any other code is passed to view.onError
                // unchanged.
                if (code == -1) {
                    handleNetworkError();
                } else {
                    finishLoading();
                    if (!isViewUnavailable()) {
                        view.setRefreshing(false);
                        view.onError(isHeadLoading, code, message);
                    }
                }
            }

            @Override
            public void onSuccess(BaseResponse<SVMineFansFollowListEntity> response) {
                SVMineFansFollowListEntity data = response.data;
                finishLoading();
                if (data != null) {
                    if (isHeadLoading) {
                        totalCount = data.count;
                    }
                    // hasMore only changes when data is present.
                    hasMore = data.hasNext;
                }
                if (!isViewUnavailable()) {
                    view.setRefreshing(false);
                    // When data is missing, the view receives a null list.
                    view.onData(isHeadLoading, data == null ? null : data.list);
                }

            }

            public void handleNetworkError() {
                finishLoading();
                view.setRefreshing(false);
                if (isHeadLoading) {
                    view.onRefresh();
                } else {
                    view.onError(false, 100000, "无法连接网络");
                }
            }
        });

    }

    /**
     * Built from the view's context; protected so a subclass can supply another request.
     */
    protected FansFollowListRequest createApi() {
        return new FansFollowListRequest(view.getContext(), 0);
    }
}
