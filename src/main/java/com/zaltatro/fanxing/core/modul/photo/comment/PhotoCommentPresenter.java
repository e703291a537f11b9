/*
 * Loads a photo's comments page by page and posts new comments. It reports back only through
 * numbered messages on the handler it was given, plus an EventBus Message2 that pairs the photo
 * index with the server's comment count. refresh and reload fetch page 1 and loadMore fetches the
 * next page. The shared loading flag and the page and hasMore fields keep paging in order. reply
 * checks the login, may prefix the target's nickname, then submitComment posts the text and, on
 * success, notifyCountChanged fetches the new total.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.MessageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.event.Message2;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentProtocol;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PhotoCommentPresenter {
    private Activity activity;
    private Handler handler;
    private long userId;
    private int photoId = -1;
    private int photoIndex = -1;
    /**
     * True only when the logged-in user matches userId and userId is not -1; every list request
     * passes it along.
     */
    private boolean isSelf;
    /**
     * Next page to request; it starts at 1 and advances only after a full page arrives.
     */
    private int page;
    private int pageSize;
    /**
     * False once a short or null page comes back, so loadMore stops requesting.
     */
    private boolean hasMore;
    private boolean loading;
    private Dialog progressDialog;

    public PhotoCommentPresenter(Activity activity, Handler handler, long userId, int photoId, int photoIndex){
        isSelf=true;
        page=1;
        pageSize=50;
        hasMore=true;
        loading=false;
        progressDialog = null;
        this.activity=activity;
        this.handler=handler;
        this.userId=userId;
        this.photoId=photoId;
        this.photoIndex=photoIndex;
        // Viewing another user's photos, or a userId of -1 from a missing intent extra, leaves
        // isSelf false.
        if(LoginSession.getUserId()!=this.userId||this.userId==-1L){
            isSelf=false;
        }
    }

    private Activity getActivity(){
        return this.activity;
    }

    //刷新数据
    public void refresh(){
        loadFirstPage();
    }

    //隐藏进度界面
    public void hideProgress(){
        dismissDialog();
    }

    //重新加载
    public void reload(){
        loadFirstPage();
    }

    //加载更多数据
    public void loadMore(){
        loadNextPage();
    }

    //回复
    public void reply(PhotoCommentInfo commentInfo, String msg) {
        // Without a login the typed text is dropped and the login page opens instead.
        if (!LoginSession.isLoggedIn()) {
            PageNavigator.openLogin((Context) getActivity());
            return;
        }
        // With a target nicknamed Ann and the text hi, the sent content becomes 回复Ann:hi; a null
        // target sends the text unchanged as a plain comment.
        if (commentInfo != null) {
            msg = String.format("回复%s:%s", commentInfo.nickName, msg);
        }
        submitComment(msg);
    }

    //隐藏进度框
    private void dismissDialog() {
        // The isShowing check lets every submit callback and hideProgress call this whether or not
        // the dialog is still up.
        if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    //加载第一页
    private void loadFirstPage(){
        // A refresh while any list request is running is ignored; the running request's answer
        // later stops the refresh header.
        if (this.loading)
            return;
        this.loading = true;
        // Resetting to page 1 makes the answer replace the list through message 2 rather than
        // append to it.
        this.page = 1;
        new PhotoCommentListProtocol(this.getActivity()).getCommentList(this.photoId, this.page, this.pageSize, this.isSelf, new HttpProtocol.CountListCallback<PhotoCommentInfo>() {
            @Override
            public void onNetworkError() {
                PhotoCommentPresenter.this.loading = false;
                // Message 4 stops the refresh header, and message 1 switches to the empty view
                // showing the error, since a failed first page leaves nothing to show.
                MessageUtil.sendEmptyMessage(PhotoCommentPresenter.this.handler, 4);
                MessageUtil.sendMessage(PhotoCommentPresenter.this.handler, 1, "网络好像有问题");
            }

            @Override
            public void onFail(Integer code, String errorMsg) {
                PhotoCommentPresenter.this.loading = false;
                MessageUtil.sendEmptyMessage(PhotoCommentPresenter.this.handler, 4);
                MessageUtil.sendMessage(PhotoCommentPresenter.this.handler, 1, errorMsg);
            }

            @Override
            public void onCountSuccess(int count, List<PhotoCommentInfo> list) {
                PhotoCommentPresenter.this.loading = false;
                // A page shorter than pageSize is taken as the last. With pageSize 50, a page of
                // 50 sets hasMore and moves page to 2, while 49 items or a null list end paging.
                PhotoCommentPresenter.this.hasMore = list != null && list.size() >= PhotoCommentPresenter.this.pageSize;
                if (PhotoCommentPresenter.this.hasMore) {
                    ++PhotoCommentPresenter.this.page;
                }
                MessageUtil.sendMessage(PhotoCommentPresenter.this.handler, 2, list);
                // The server's total is broadcast with photoIndex so listeners can match the count
                // to the photo at that position.
                EventBus.getDefault().post(new Message2(Message2.TYPE_COMMENT_COUNT, new IntPair(Integer.valueOf(PhotoCommentPresenter.this.photoIndex), Integer.valueOf(count))));
            }
        });
    }

    //加载下一页
    private void loadNextPage(){
        // Message 4 is still sent so a waiting refresh header is released even though nothing is
        // fetched.
        if (!this.hasMore || this.loading) {
            MessageUtil.sendEmptyMessage(this.handler, 4);
            return;
        }
        this.loading = true;
        new PhotoCommentListProtocol(this.getActivity()).getCommentList(this.photoId, this.page, this.pageSize,this.isSelf,new HttpProtocol.CountListCallback<PhotoCommentInfo>() {
            @Override
            public void onNetworkError() {
                PhotoCommentPresenter.this.loading = false;
                MessageUtil.sendEmptyMessage(PhotoCommentPresenter.this.handler, 4);
                // Paging errors are only shown as a toast, so the comments already listed stay in
                // place.
                ToastUtils2.show(PhotoCommentPresenter.this.getActivity(), "网络好像有问题");
            }

            @Override
            public void onFail(Integer code, String errorMsg) {
                PhotoCommentPresenter.this.loading = false;
                MessageUtil.sendEmptyMessage(PhotoCommentPresenter.this.handler, 4);
                ToastUtils2.show(PhotoCommentPresenter.this.getActivity(), errorMsg);
            }

            @Override
            public void onCountSuccess(int count, List<PhotoCommentInfo> list) {
                PhotoCommentPresenter.this.loading = false;
                PhotoCommentPresenter.this.hasMore = list != null && list.size() >= PhotoCommentPresenter.this.pageSize;
                if (PhotoCommentPresenter.this.hasMore) {
                    ++PhotoCommentPresenter.this.page;
                }

                // Message 3 makes the page append this batch instead of replacing the list.
                MessageUtil.sendMessage(PhotoCommentPresenter.this.handler, 3, list);
            }
        });
    }

    //提交评论
    private void submitComment(String msg){
        // The dialog is kept in a field so any callback, or hideProgress when the page is
        // destroyed, can close it.
        this.progressDialog = DialogUtils.showDefaultDialog(this.getActivity());
        (new PhotoCommentProtocol(this.getActivity())).addComment(this.photoId, msg, new HttpProtocol.TypedObjectCallback<PhotoCommentInfo>() {
            @Override
            public void onObjectSuccess(PhotoCommentInfo info) {
                PhotoCommentPresenter.this.dismissDialog();
                // Message 7 carries the new comment so the page can put it at the top without
                // reloading.
                MessageUtil.sendMessage(PhotoCommentPresenter.this.handler, 7, info);
                // The add response carries no count, so a separate request fetches the new total
                // for the broadcast.
                PhotoCommentPresenter.this.notifyCountChanged();
            }

            @Override
            public void onFail(Integer code, String errorMsg) {
                PhotoCommentPresenter.this.dismissDialog();
                ToastUtils2.show(PhotoCommentPresenter.this.getActivity(), errorMsg);
            }

            @Override
            public void onNetworkError() {
                PhotoCommentPresenter.this.dismissDialog();
                ToastUtils2.show(PhotoCommentPresenter.this.getActivity(), "网络好像有问题");
            }
        });
    }

    //刷新评论数
    private void notifyCountChanged(){
        (new PhotoCommentListProtocol(this.getActivity())).getCommentList(this.photoId, 1, 1, this.isSelf, new HttpProtocol.CountListCallback<PhotoCommentInfo>() {
            // Only the count is wanted, so page 1 with size 1 is requested; errors are ignored and
            // no count is broadcast then.
            @Override
            public void onCountSuccess(int count, List<PhotoCommentInfo> list) {
                EventBus.getDefault().post(new Message2(Message2.TYPE_COMMENT_COUNT, new IntPair(Integer.valueOf(PhotoCommentPresenter.this.photoIndex), Integer.valueOf(count))));
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer code, String errorMsg) {
            }
        });
    }
}
