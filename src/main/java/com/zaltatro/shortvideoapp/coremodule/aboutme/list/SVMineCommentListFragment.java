/*
 * Shows a horizontally scrolling page of comments for the user in the KEY_KG_ID argument, loaded
 * through SVCommentListPresenter, and handles taps on rows, avatars and replies as well as long
 * presses. onFrameReady and onFrameStop mark a pending refresh that the next onResume turns into
 * one fresh load, and they switch the list title between a fixed text and the title captured in
 * onViewCreated. A long press on the logged-in user's own list stores the comment on the anchor
 * view; the popup menu reads it back and deleteComment removes the row when the response arrives.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuPopupWindow;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.util.BrowesDepthHelper;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.comment.MineCommentDelegate;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.SVCommentListPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.net.PlayerApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 - 评论列表
 */
public class SVMineCommentListFragment extends SVBaseListFragment<SVComment> implements CommentAdapter.CommentActionListener {
    private CommentAdapter commentAdapter;
    private BrowesDepthHelper exposureTracker;
    private RecordEntranceHelper authManager;
    private long userId;
    private MineCommentDelegate replyDialog;
    /**
     * Holds the title read in onViewCreated; onFrameStop puts it back after onFrameReady has
     * replaced it.
     */
    private String emptyTip = "";
    private boolean hasPendingRefresh = false;
    /**
     * Read from KEY_SHOW_PAGE_IN_TYPE. The value 0 sends key.from 110 to the player and allows
     * setInteractive; any other value sends 113.
     */
    private int pageType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are read without a null check, so this fragment must be created with an
        // arguments Bundle. A missing KEY_KG_ID gives 0.
        userId = bundle.getLong("KEY_KG_ID");
        pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        authManager = new RecordEntranceHelper(this.getActivity());

        // The visible range is the horizontal layout manager's first and last visible positions,
        // or null before a layout manager exists. Each comment maps to one exposure entry keyed by
        // its video id and list position; toDepthEntities returns null.
        exposureTracker = new BrowesDepthHelper<>("dk_mine_commennt_exposure", new BrowesDepthHelper.DepthProvider<SVComment>() {
            @Override
            public int[] getVisibleRange() {
                if (layoutManager != null)
                    return new int[]{
                            ((HorizontalLayoutManager) layoutManager).findFirstVisibleItemPosition(),
                            ((HorizontalLayoutManager) layoutManager).findLastVisibleItemPosition()
                    };
                return null;
            }

            @Override
            public BrowesDepthEntity toDepthEntity(SVComment entity, int position) {
                if (entity == null)
                    return null;
                BrowesDepthEntity depthEntity = new BrowesDepthEntity();
                depthEntity.videoId = entity.special_child_id;
                depthEntity.position = "" + position;
                return depthEntity;
            }

            @Override
            public List<BrowesDepthEntity> toDepthEntities(SVComment entity, int position, int childCount, int itemTotalWidth) {
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so a second onResume without a new frame event does
        // not refresh again.
        if (hasPendingRefresh && presenter != null) {
            hasPendingRefresh = false;
            presenter.load(true);
        }
    }

    @Override
    public void onFrameReady() {
        super.onFrameReady();
        hasPendingRefresh = true;
        if (presenter != null && presenter.isSelf()) {
            if (getListDelegate() != null) {
                getListDelegate().setTitle("收到的评论");
            }
        }
    }

    @Override
    public void onFrameStop() {
        super.onFrameStop();
        hasPendingRefresh = true;
        if (getListDelegate() != null) {
            getListDelegate().setTitle(emptyTip);
        }
    }

    @Override
    protected int getMsgType() {
        return 2;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty state is customised only when refreshOnVisible is on. Its action button goes
        // through clearUnreadMessages, which opens the record entrance through authManager.
        if (refreshOnVisible()) {
            getRefreshDelegate().setEmptyImage(R.drawable.adf);
            getRefreshDelegate().getActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearUnreadMessages();
                    EventLogger.onEvent("dk_msg_comment_tab_record_click");
                }
            });
        }
        emptyTip = getTitle();
    }

    @Override
    public LoadMoreAdapter<SVComment, BaseRecyclerAdapter.BaseViewHolder<SVComment>> createAdapter() {
        // The adapter is created once and reused on later calls, so its click listener is attached
        // only once.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter();
            commentAdapter.setItemClickListener(this);
        }
        return commentAdapter;
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new SVCommentListPresenter(this, getArguments());
    }

    @Override
    public void onUserClick(int position) {
        // ActionThrottle lets one such action through per second; quicker taps return here.
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        if (commentAdapter == null) {
            return;
        }
        SVComment entity = (SVComment) commentAdapter.getItem(position);
        if (entity == null) {
            return;
        }
        long kugouid = entity.user_id;
        PageNavigator.openMineHome(getContext(), kugouid);
        EventLogger.onEvent("dk_msg_comment_tab_avatar_click");
        // getSourceType reports 1 on the logged-in user's own list and 0 otherwise.
        EventLogger.logEvent("dk_mine_comment_header_click_success", "" + presenter.getSourceType());
    }

    @Override
    public void onReplyClick(int position) {
        if (!LoginSession.isLoggedIn()) {
            PageNavigator.openLogin(getContext());
            return;
        }
        // The reply delegate is built on first use and registered with addDelegate once, then
        // reused.
        if (replyDialog == null) {
            replyDialog = new MineCommentDelegate(getActivity());
            addDelegate(replyDialog);
        }
        replyDialog.showComment((SVComment) commentAdapter.getItem(position));
    }

    @Override
    public void onCommentLongClick(View v, int position, SVComment entity) {
        // 仅在本人的列表中才弹出操作菜单
        if (LoginSession.isLoggedIn()) {
            // The menu appears only when the logged-in id equals the list owner's userId.
            if (LoginSession.getUserId() != userId) {
                return;
            }
            showCommentPopup(v, entity, position);
        }
    }

    protected void showCommentPopup(View v, SVComment entity, int pos) {
        // The comment is kept in the anchor view's tag so that menuListener can read it back once
        // a menu item is tapped.
        v.setTag(R.id.a8f, entity);
        MenuPopupWindow popupMenu = createPopupMenu(v);
        popupMenu.setPosition(pos);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int height = v.getHeight();
        popupMenu.setItemBackground(true);
        // The y offset is the anchor's top minus its height, which places the menu about one row
        // above it. For example, a top at 800 px and a height of 120 px give 680.
        popupMenu.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - height);
    }

    protected MenuPopupWindow createPopupMenu(View v) {
        MenuPopupWindow popWin = new MenuPopupWindow(getActivity(), menuListener, 1);
        popWin.setAnchorView(v);
        return popWin;
    }

    @Override
    public void onItemClick(View view, int pos) {
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        if (commentAdapter == null) {
            return;
        }
        SVComment entity = (SVComment) commentAdapter.getItem(pos);
        if (entity == null) {
            return;
        }
        String videoId = entity.special_child_id;
        String id = entity.id;
        // A comment without a video id does nothing.
        if (TextUtils.isEmpty(videoId)) return;
        List<OpusInfo> list = new ArrayList<>();
        OpusInfo opus = new OpusInfo();
        opus.id = videoId;
        list.add(opus);
        Bundle bundle = new Bundle();
        // The player gets a one-item list built from the comment's video id, so both position and
        // page index are 0. The comment id keys point the player at this comment.
        bundle.putInt("key.position", 0);
        bundle.putInt("key.page.index", 0);
        bundle.putString("key.comment.target.video", videoId);
        bundle.putString("key.comment.target.id", id);
        if (pageType == 0) {
            bundle.putInt("key.from", 110);
        } else {
            bundle.putInt("key.from", 113);
        }
        bundle.putString("key.video.comment.id", id);
        PageNavigator.openPlayer(getContext(), bundle, list);
        EventLogger.onEvent("dk_msg_comment_tab_enter_player");
        EventLogger.logEvent("dk_mine_comment_video_play_enter", "" + presenter.getSourceType());
    }

    @Override
    public void onError(boolean fresh, int error, String message) {
        super.onError(fresh, error, message);
        // When a refresh fails, the empty state's action button is hidden.
        if (refreshOnVisible() && fresh) {
            getRefreshDelegate().setActionButtonVisible(false);
        }
    }

    @Override
    public void onData(boolean fresh, List<SVComment> videoInfos) {
        // Only a fresh list restarts exposure tracking, with the report posted after 500 ms.
        // Appended pages are not reported here.
        if (fresh) {
            exposureTracker.reset();
            exposureTracker.postReportDelayed(videoInfos, 500L);
        }
        super.onData(fresh, videoInfos);
        if (presenter != null && commentAdapter != null) {
            // The adapter is interactive only when pageType is 0 and the last page has loaded. For
            // example, pageType 0 with hasMore false gives true, and pageType 1 always gives
            // false.
            commentAdapter.setInteractive(pageType == 0 && !presenter.hasMore());
        }
    }

    @Override
    public void onItemBound(RecyclerView view, int pos) {
        // Binding position 0 reports the items currently visible. Other positions do nothing in
        // this override.
        if (pos == 0) {
            exposureTracker.reportVisibleItems(commentAdapter.getItems());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) {
            exposureTracker.release();
        }
        if (authManager != null) {
            authManager.release();
        }
    }

    @Override
    public void updateEmptyState(boolean hasData) {
        super.updateEmptyState(hasData);
        if (refreshOnVisible()) {
            // The user's own list offers a publish button with its own empty text; anyone else's
            // list shows the generic text without a button.
            if (presenter != null && presenter.isSelf()) {
                getRefreshDelegate().setEmptyText(R.string.uk);
                getRefreshDelegate().getActionButton().setText("发布视频");
                getRefreshDelegate().setActionButtonVisible(true);
            } else {
                getRefreshDelegate().setEmptyText(R.string.ue);
                getRefreshDelegate().setActionButtonVisible(false);
            }
        }
    }

    private void clearUnreadMessages() {
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        if (authManager != null) {
            authManager.openRecord();
        }
    }

    /**
     * 删除评论
     *
     * @param entity 评论item
     */
    private void deleteComment(final SVComment entity, final int pos) {
        // The request carries the comment's video id and comment id. For a non-empty body, the row
        // at pos is removed whenever the body parses as JSON, while the success toast appears only
        // when status is 1.
        PlayerApi.getInstance().queryOpusDetail(entity.special_child_id, entity.id, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.optInt("status") == 1) {
                        ToastUtils2.makeToast(AppManager.getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    commentAdapter.removeItem(pos);
                    // The rows from pos to the end are rebound because their positions shifted.
                    // With 10 rows, deleting pos 3 leaves 9 and rebinds positions 3 to 8.
                    commentAdapter.notifyItemRangeChanged(pos, commentAdapter.getItemCount() - pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                NetworkUtil.showNoNetworkToast();
            }

            @Override
            public void onFail(Integer errorCode, String content) {
                ToastUtils2.makeToast(AppManager.getApplication(), "删除评论失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * This listener is final and is built when the fragment object is constructed, so it exists
     * before createPopupMenu passes it to any popup.
     */
    protected final MenuItemClickListener menuListener = new MenuItemClickListener() {
        @Override
        public void onMenuItemClick(MenuItem item, int pos, View anchor) {
            SVComment comment = (SVComment) anchor.getTag(R.id.a8f);
            // Only the a8d menu item acts. A comment with an empty id gets a notice instead of a
            // delete request.
            if (item.getItemId() == R.id.a8d) {
                if (TextUtils.isEmpty(comment.id)) {
                    ToastUtils2.makeToast(getContext(), "该评论暂不支持此操作", Toast.LENGTH_SHORT);
                    return;
                }
                deleteComment(comment, pos);
            }
        }
    };
}
