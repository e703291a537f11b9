/*
 * Holds one CommentReplyDialog for the host activity, created on first use and reused afterwards.
 * showComment binds a comment into it, dismissComment and onDestroy close it, and the focus-users
 * event passes users into it only while it is on screen.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.comment;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.FocusUsersHolder;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.List;

public class MineCommentDelegate extends BasePresenter {
    /**
     * Null until the first showComment call creates it, so dismissComment and the event handler
     * check for null first.
     */
    private CommentReplyDialog commentDialog;

    public MineCommentDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View hostView) {
        super.attachView(hostView);
        if (commentDialog != null) {
            commentDialog = new CommentReplyDialog(getActivity(), 3);
        }
    }

    /**
     * 展示评论(回复)弹窗
     */
    public void showComment(SVComment tag) {
        if (commentDialog == null) {
            commentDialog = new CommentReplyDialog(getActivity(), 3);
        }

        // A comment is bound only while the dialog is hidden, so a second call during display
        // leaves the current comment in place.
        if (!commentDialog.isShowing()) {
            commentDialog.bindComment(tag);
        }
    }

    /**
     * 隐藏评论(回复)弹窗
     */
    public void dismissComment() {
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissComment();
    }

    public void onEventMainThread(FocusUsersHolder event) {
        if (event == null) {
            return;
        }
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> focusUsers = event.focusUsers;
        // Users that arrive while the dialog is closed are dropped and not stored for the next
        // showing.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.setAtUsers(focusUsers);
        }
    }
}
