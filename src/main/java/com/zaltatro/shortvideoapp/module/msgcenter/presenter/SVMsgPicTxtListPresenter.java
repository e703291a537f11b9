/*
 * Loads picture-and-text assistant messages page by page, using the server's has-more flag, and
 * exposes that flag through canLoadMore. Each setLoading call that passes tryStartLoading sends
 * one AssistantMessageRequest.loadPage request for 30 items. mergeList folds a reloaded page into
 * the items already shown, matching them by id through SVMsgPixTxtEntity.equals.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.AssistantMessageRequest;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;

import java.util.Iterator;
import java.util.List;

/**
 * 短视频我的消息<br/>
 * 提醒消息
 */
public class SVMsgPicTxtListPresenter extends BaseListPresenter<SVMsgPixTxtEntity> implements MineFollowListContract .ListPresenter {
    private AssistantMessageRequest picTxtApi;

    public SVMsgPicTxtListPresenter(MineFollowListContract.ListView2<SVMsgPixTxtEntity> view, Bundle data) {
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
        if(tryStartLoading()){
            return;
        }
        if(!isViewGone()) view.setRefreshing(view.hasMore());
        if(picTxtApi == null) picTxtApi = new AssistantMessageRequest(view.getContext());
        final int pageIndex = nextPageIndex(refresh);
        picTxtApi.loadPage(pageIndex, 30, new HttpProtocol.HasMoreListCallback<SVMsgPixTxtEntity>(){

            @Override
            public void onHasMoreSuccess(boolean more, List<SVMsgPixTxtEntity> list) {
                if(isViewGone()) return;
                finishLoading();
                setPageIndex(pageIndex);
                hasMore = more;
                view.onData(refresh, list);
            }

            @Override
            public void onNetworkError() {
                // Has no isViewGone check of its own because onFail performs it; network errors
                // arrive with error type -1.
                onFail(-1, "网络无法连接");
            }

            @Override
            public void onFail(Integer errorType, String errorInfo) {
                if(isViewGone()) return;
                finishLoading();
                // The page index is not stored on failure, so paging stays where it was.
                view.onError(refresh, errorType, "获取助手消息失败");
            }
        });
    }

    @Override
    public boolean canLoadMore() {
        // Reflects only the flag from the last successful response.
        return hasMore;
    }

    /**
     * Replaces each local item whose id matches a remote one and drops that item from remote,
     * returning only the new items. For example, local ids [1, 2] and remote ids [2, 3] leave
     * local holding the new copy of 2 and return a list holding 3. Null entries stay in the
     * result, and if either list is null or empty, remote is returned unchanged.
     */
    public List<SVMsgPixTxtEntity> mergeList(List<SVMsgPixTxtEntity> local, List<SVMsgPixTxtEntity> remote){
        if(remote != null && !remote.isEmpty() && local != null && !local.isEmpty()){
            Iterator<SVMsgPixTxtEntity> iterator = remote.iterator();
            while (iterator.hasNext()){
                SVMsgPixTxtEntity entity = iterator.next();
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
