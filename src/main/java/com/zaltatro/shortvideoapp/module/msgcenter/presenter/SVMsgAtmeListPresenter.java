/*
 * Loads mention messages page by page and passes each page to the view, using the server's
 * has-more flag to decide paging. isSelf always returns true and restoreState reads nothing, so no
 * Bundle state is involved. mergeList reconciles a freshly loaded page with items already shown.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.AtMeListRequest;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;

import java.util.Iterator;
import java.util.List;

/**
 * 短视频@我的消息
 *
 */

public class SVMsgAtmeListPresenter extends BaseListPresenter<SVMsgAtmeEntity> implements MineFollowListContract.ListPresenter {
    private AtMeListRequest atmeApi;
    public SVMsgAtmeListPresenter(MineFollowListContract.ListView2<SVMsgAtmeEntity> view, Bundle data) {
        super(view, data);
    }

    @Override
    public boolean isSelf(){
        return true;
    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    @Override
    public void setLoading(final boolean refresh) {
        // Returns early, sending nothing, when tryStartLoading returns true.
        if(tryStartLoading()){
            return;
        }
        if(!isViewGone()) view.setRefreshing(view.hasMore());
        if(atmeApi == null) atmeApi = new AtMeListRequest(view.getContext());
        final int pageIndex = nextPageIndex(refresh);
        atmeApi.loadPage(pageIndex, 30, new HttpProtocol.HasMoreListCallback<SVMsgAtmeEntity>(){

            @Override
            public void onHasMoreSuccess(boolean more, List<SVMsgAtmeEntity> list) {
                if(isViewGone()) return;
                finishLoading();
                // The page index is stored only on success, so a failed load leaves paging
                // unchanged.
                setPageIndex(pageIndex);
                hasMore = more;
                view.onData(refresh, list);
            }

            @Override
            public void onNetworkError() {
                if(isViewGone()) return;
                FxLog.debug("SVMsgCommentPresenter", "onNetworkError");
                // Network failures reuse onFail with error type 100000 and the fixed failure
                // message.
                onFail(100000, "网络无法连接");
            }

            @Override
            public void onFail(Integer errorType, String errorInfo) {
                if(isViewGone()) return;
                finishLoading();
                view.setRefreshing(false);
                view.onError(refresh, errorType, "获取@我消息失败");
            }
        });
    }

    /**
     * Mutates both lists. Each remote item that List.indexOf finds in local replaces that local
     * entry and is removed from remote, so the returned list holds only the remaining items. For
     * example, local [A, B] and remote [B2, C], with B2 equal to B, give local [A, B2] and return
     * [C]. Null remote items are skipped and kept. If either list is null or empty, remote is
     * returned untouched.
     */
    public List<SVMsgAtmeEntity> mergeList(List<SVMsgAtmeEntity> local, List<SVMsgAtmeEntity> remote){
        if(remote != null && !remote.isEmpty() && local != null && !local.isEmpty()){
            Iterator<SVMsgAtmeEntity> iterator = remote.iterator();
            while (iterator.hasNext()){
                SVMsgAtmeEntity entity = iterator.next();
                if(entity == null) continue;
                int index = local.indexOf(entity);
                if(index >= 0){
                    local.set(index, entity);
                    iterator.remove();
                }
            }
        }
        return remote;
    }
}
