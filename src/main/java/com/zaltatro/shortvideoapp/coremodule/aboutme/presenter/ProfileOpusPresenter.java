/*
 * Loads the videos a user has published, 30 per page, via ApiRequests.getUserVideos and hands them
 * to a list view. restoreState reads the target id and entry type and stores an inverted listMode,
 * where 0 means the user's own list. It sends a null refreshed list when no id is available.
 * setLoading resolves the user the same way as the favorites presenter. It returns early when
 * tryStartLoading() reports true or isValid() returns true. onBindItem forwards item binding to
 * the view.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.util.List;

public class ProfileOpusPresenter extends BaseListPresenter<OpusInfo> {
    private long kugouId;
    private int pageInType;

    private int listMode;// 0: 查看的是自己的列表

    public ProfileOpusPresenter(MineFollowListContract.ListView2<OpusInfo> view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            kugouId = bundle.getLong("KEY_KG_ID", -1);
            pageInType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            // resolveListMode's result is inverted here: 1 (own list) becomes listMode 0 and 0
            // becomes 1, which is why isSelf tests for 0.
            switch (resolveListMode(kugouId, pageInType)) {
                case 0:
                    listMode = 1;
                    break;
                case 1:
                    listMode = 0;
                    break;
            }
        }
        // This check sits outside the null check: with a null bundle kugouId keeps its default 0,
        // so the view still gets onData(true, null).
        if (kugouId == 0 || kugouId == -1){
            view.onData(true, null);
        }
    }

    /**
     * 入口类型为 1 或查看的是当前登录用户时返回 1，否则返回 0
     */
    private int resolveListMode(long kugouId, int inType) {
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
        if (kugouId <= 0) {// 没有要查询的参数
            view.setRefreshing(false);
            return;
        }
        if (tryStartLoading()) {
            return;
        }
        // When isValid() is true the method returns after tryStartLoading() and before any
        // request, leaving the refresh indicator as it is.
        if (isValid()) {
            return;
        }
        if (refresh) {
            view.setRefreshing(true);
        }

        final int index = nextPageIndex(refresh);
        ApiRequests.getUserVideos(kugouId, index, 30, new ResponseCallback<BaseResponse<VideoListDataBean>>() {

            @Override
            public void onSuccess(BaseResponse<VideoListDataBean> baseResponse) {
                VideoListDataBean dataBean = baseResponse.data;
                // A null data field is treated as an empty last page.
                boolean hasNext = dataBean != null && dataBean.hasNext;
                List<OpusInfo> list = dataBean != null ? dataBean.list : null;
                finishLoading();
                setPageIndex(index);
                // Unlike the favorites presenter, a null data field sets hasMore to false instead
                // of keeping the old value.
                hasMore = hasNext;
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
                    // A -1 code becomes 100000 with an empty message; other codes and messages
                    // pass through.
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
        // listMode is fixed in restoreState and is not recomputed here, so a later change of login
        // or kugouId in setLoading does not change the answer.
        if (listMode == 0) {
            return true;
        }
        return false;
    }

  
    @Override
    public void onBindItem(RecyclerView recyclerView, int position) {
        // The null check lets item binding arrive after the view reference is gone without
        // throwing.
        if (view != null) {
            view.onItemBound(recyclerView, position);
        }
    }
}
