/*
 * Loads a user's comment list page by page and hands each page to the view. restoreState reads the
 * user id and page type from a Bundle. setLoading guards against starting while tryStartLoading
 * refuses, then sends a request. The request's callback updates paging state, hasMore and the
 * view. Page type 0 uses CommentListRequest and any other value uses CommentsRequest; both paths
 * use a page size of 30 and the same callback logic.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.CommentListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.CommentsRequest;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.List;

/**
 * 我的评论
 *
 */
public class SVCommentListPresenter extends BaseListPresenter<SVComment> implements MineFollowListContract.ListPresenter {
    private CommentListRequest commentApi;
    private CommentsRequest msgCommentApi;
    private long kugouId;
    private int showPageType;

    public SVCommentListPresenter(MineFollowListContract.ListView2<SVComment> view, Bundle data) {
        super(view, data);
    }

    /**
     * Returns false for an unset id of 0; otherwise returns true only when this page's user is the
     * logged-in user.
     */
    @Override
    public boolean isSelf(){
        return kugouId > 0 && kugouId == LoginSession.getUserId();
    }

    @Override
    public void restoreState(Bundle bundle){
        // Without a bundle both fields keep their values, initially 0, which selects the
        // CommentListRequest path and an unset user id.
        if(null != bundle){
            kugouId = bundle.getLong("KEY_KG_ID" , 0);
            showPageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE" , 0);
        }
    }

    @Override
    public void setLoading(boolean refresh) {
        // A true result from tryStartLoading means no new request is sent.
        if(tryStartLoading()){
            return;
        }
        if(!isViewGone()) view.setRefreshing(view.hasMore());
        loadComments(refresh);
    }

    private void loadComments(final boolean refresh) {
        // Each request object is created on first use and reused for later pages.
        if(showPageType == 0) {
            if (commentApi == null) commentApi = new CommentListRequest(view.getContext());
            // This index is stored by setPageIndex only when the server returns data or 200002, so
            // a failed request does not advance paging.
            final int pageIndex = nextPageIndex(refresh);
            commentApi.requestCommentList(pageIndex, 30, kugouId, new HttpProtocol.CountListCallback<SVComment>() {
                @Override
                public void onCountSuccess(int count, List<SVComment> list) {
                    if (isViewGone()) return;
                    finishLoading();
                    setPageIndex(pageIndex);
                    // A full page implies more may follow: 30 items set hasMore to true, while 12
                    // items or a null list (counted as 0) set it to false.
                    hasMore = (list != null ? list.size() : 0) == 30;
                    view.onData(refresh, list);
                }

                @Override
                public void onNetworkError() {
                    if (isViewGone()) return;
                    // Routes network failures through onFail with error type 100000, so they take
                    // the generic error branch.
                    onFail(100000, "网络无法连接");
                }

                @Override
                public void onFail(Integer errorType, String errorInfo) {
                    if (isViewGone()) return;
                    finishLoading();
                    // 200002: no more data
                    if (errorType == 200002) {
                        // Handles the end of data like an empty successful page: the index is
                        // committed, hasMore is cleared and null is passed to onData.
                        setPageIndex(pageIndex);
                        hasMore = false;
                        view.onData(refresh, null);
                    } else {
                        // Other errors stop the refresh indicator and pass the error type with a
                        // fixed message; errorInfo is not shown to the user.
                        view.setRefreshing(false);
                        view.onError(refresh, errorType, "获取评论消息失败");
                    }
                }
            });
        }else{
            // Same flow as the branch above, but against CommentsRequest.requestComments. Changes
            // to paging or error handling have to be made in both branches.
            if (msgCommentApi == null) msgCommentApi = new CommentsRequest(view.getContext());
            final int pageIndex = nextPageIndex(refresh);
            msgCommentApi.requestComments(pageIndex, 30, kugouId, new HttpProtocol.CountListCallback<SVComment>() {
                @Override
                public void onCountSuccess(int count, List<SVComment> list) {
                    if (isViewGone()) return;
                    finishLoading();
                    setPageIndex(pageIndex);
                    hasMore = (list != null ? list.size() : 0) == 30;
                    view.onData(refresh, list);
                }

                @Override
                public void onNetworkError() {
                    if (isViewGone()) return;
                    onFail(100000, "网络无法连接");
                }

                @Override
                public void onFail(Integer errorType, String errorInfo) {
                    if (isViewGone()) return;
                    finishLoading();
                    // 200002: no more data
                    if (errorType == 200002) {
                        setPageIndex(pageIndex);
                        hasMore = false;
                        view.onData(refresh, null);
                    } else {
                        view.setRefreshing(false);
                        view.onError(refresh, errorType, "获取评论消息失败");
                    }
                }
            });
        }
    }
}
