/*
 * Loads the account's follow groups in a single, unpaged request and hands them to the view. Calls
 * made while a request is in flight are dropped by the loading guard, and each callback clears the
 * guard before it touches the view. The UserCatalogGroupProtocol is created on the first load and
 * reused after that.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.atuser.FollowContract;
import com.zaltatro.shortvideoapp.module.atuser.protocol.UserCatalogGroupProtocol;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import java.util.List;

public class CatalogPresenter extends BaseListPresenter<UserCatalogGroupEntity> {

    private UserCatalogGroupProtocol api;
    private long userId;

    public CatalogPresenter(FollowContract.FollowView<UserCatalogGroupEntity> view, long userId) {
        super(view, null);
        this.userId = userId;
    }


    @Override
    public void onBindItem(RecyclerView recyclerView, int i) {
    }

    @Override
    public void loadPage(final boolean isHeadLoading) {
        if (tryStartLoading()) {
            return;
        }
        // The refresh indicator is only shown for head loads, and only when the view reports more
        // to load.
        if (!isViewUnavailable() && isHeadLoading && view.hasMore()) {
            view.setRefreshing(true);
        }
        if (api == null) {
            api = createApi();
        }
        api.requestFollowGroups(userId, new HttpProtocol.CountListCallback<UserCatalogGroupEntity>() {

            @Override
            public void onCountSuccess(int count, List<UserCatalogGroupEntity> result) {
                finishLoading();
                if (result != null) {
                    // All groups arrive in one response, so any non-null result ends paging. A
                    // null result leaves hasMore as it was.
                    hasMore = false;
                }
                if (!isViewUnavailable()) {
                    view.setRefreshing(false);
                    view.onData(isHeadLoading, result);
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                finishLoading();
                if (!isViewUnavailable()) {
                    view.setRefreshing(false);
                    view.onError(isHeadLoading, errCode, errMsg);
                }
            }

            // A head load falls back to view.onRefresh. A later load reports code 100000 with a
            // no-network message.
            @Override
            public void onNetworkError() {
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
     * Protected so a subclass can supply another protocol; built from the view's context.
     */
    protected UserCatalogGroupProtocol createApi() {
        return new UserCatalogGroupProtocol(view.getContext());
    }

    @Override
    public void restoreState(Bundle savedState) {
    }
}
