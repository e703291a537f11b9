/*
 * Loads a user's favorited videos page by page, 30 per page, and feeds them to a list view.
 * restoreState reads the target user id and entry type from the bundle and derives listMode. It
 * also pushes an empty refreshed list at once when there is no usable id. setLoading picks the
 * user to query, using the logged-in user when the entry type is 1, and returns early when
 * tryStartLoading() reports true. It then requests the next page through
 * ApiRequests.getUserFavorites. Each reply calls finishLoading(), and data or errors reach the
 * view only while isValid() returns false.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.util.ArrayList;
import java.util.List;

public class OpusListPresenter extends BaseListPresenter<OpusInfo> {
   
    /**
     * Target user id: -1 when the bundle lacks the key, 0 or less means nothing to query, and
     * setLoading overwrites it when pageInType is 1.
     */
    private long kugouId;
    private int pageInType;

    private int listMode;// 1: 查看的是自己的列表

    public OpusListPresenter(MineFollowListContract.ListView2<OpusInfo> view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            kugouId = bundle.getLong("KEY_KG_ID", -1);
            pageInType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            listMode = resolveListMode(kugouId, pageInType);

            // 0 and the -1 default both mean no user, so the view gets an empty refreshed list
            // right away rather than waiting for a request that setLoading would never send.
            if (kugouId == 0 || kugouId == -1) {
                view.onData(true, new ArrayList<OpusInfo>());
            }
        }
    }

    /**
     * 入口类型为 1 或查看的是当前登录用户时返回 1，否则返回 0
     */
    private int resolveListMode(long kugouId, int inType) {
        // Example: inType 2, kugouId 123 and logged-in id 123 gives 1; inType 2 with kugouId 0
        // gives 0, because the greater-than-zero check fails even if getUserId() also returns 0.
        if (inType == 1 || (kugouId > 0 && kugouId == LoginSession.getUserId())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void setLoading(final boolean refresh) {
        if (pageInType == 1) {// 入口类型为 1 时查询当前登录用户
            if (LoginSession.isLoggedIn()){
                kugouId = LoginSession.getUserId();
            }else {
                kugouId = 0;
            }
           
        }
        // Covers the logged-out case, where kugouId was just set to 0, and the -1 default; the
        // refresh indicator is stopped so it does not keep spinning.
        if (kugouId <= 0) {// 没有要查询的参数
            view.setRefreshing(false);
            return;
        }
        if (tryStartLoading()) {
            return;
        }
        if (!isValid() && refresh) {
            view.setRefreshing(true);
        }

        // The index is captured before the request, and setPageIndex(index) is called only in
        // onSuccess, so a failed request does not store it.
        final int index = nextPageIndex(refresh);
        ApiRequests.getUserFavorites(kugouId, index, 30, new ResponseCallback<BaseResponse<VideoListDataBean>>() {

            @Override
            public void onSuccess(BaseResponse<VideoListDataBean> baseResponse) {
                VideoListDataBean dataBean = baseResponse.data;

                List<OpusInfo> list = null;
                // Runs before the isValid() check, so it is called on every reply even when the
                // result is not delivered to the view.
                finishLoading();
                setPageIndex(index);
                // With null data, hasMore keeps its previous value and the view receives a null
                // list.
                if (dataBean != null) {
                    hasMore = dataBean.hasNext;
                    list = dataBean.list;
                }
                if (!isValid()) {
                    view.setRefreshing(false);
                    view.onData(refresh, list);
                }
            }

            @Override
            public void showError(int i, String errorUtils) {
                
                finishLoading();
                if (!(isValid())) {
                    view.setRefreshing(false);
                    // A -1 code is reported as 100000 with an empty message; every other code and
                    // message passes through unchanged.
                    if (i == -1){
                        view.onError(refresh, 100000, "");
                    }else{
                        view.onError(refresh, i, errorUtils);
                    }
                }
            }
        });
    }

  
    @Override
    public boolean isSelf() {
        // Recomputed on each call because setLoading may have replaced kugouId and the logged-in
        // user can change between calls.
        listMode = resolveListMode(kugouId, pageInType);
        if (listMode == 1) {
            return true;
        }
        return false;
    }
}
