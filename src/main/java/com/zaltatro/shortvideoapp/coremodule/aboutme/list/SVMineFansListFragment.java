/*
 * Shows a paged list of users with a follow button on each row, using a FansAdapter and a
 * FansPresenter built from the fragment arguments. Tapping a row opens that user's home page.
 * Tapping follow either follows at once or asks for confirmation before unfollowing; a signed-out
 * user is sent to login and the tap is replayed when login returns. LiveRoomEvent updates the
 * follow state of matching rows in place. Entering or leaving the page sets a refresh flag that a
 * later onResume consumes. Clicks log statistics events chosen by getListType.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.PagingLayoutManager;
import com.zaltatro.fanxing.core.common.account.LoginManager;
import com.zaltatro.fanxing.core.common.base.ListAdapter;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.click.ClickGuard;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.modul.auth.manager.AuthManager;
import com.zaltatro.fanxing.modul.mobilelive.follow.api.FollowApi;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansItemActions;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public class SVMineFansListFragment extends SVBaseListFragment<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    /**
     * Created once in createAdapter and reused; null until then, which most methods check.
     */
    private FansAdapter adapter;
    private AuthManager authManager;
    /**
     * Set by onPageEnter and onPageLeave. onResume clears it and refreshes, but only when a
     * presenter exists; otherwise the flag waits for a later resume.
     */
    private boolean pendingRefresh = false;
    private String tabTitle = "";

    /**
     * lastFollowed and lastPosition record the last follow tap so that onActivityResult can replay
     * it after login.
     */
    private boolean lastFollowed;
    private int lastPosition;
    /**
     * Both come from the arguments. A page type of 0 lets the footer show once no pages remain,
     * and listCount is passed to the adapter on each load.
     */
    private int showPageType = 0;
    private int listCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a fragment created without arguments throws here.
        showPageType = getArguments().getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        listCount = getArguments().getInt("LIST_COUNT", 0);
        authManager = new AuthManager(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasTitleBar()) {
            getTitleBar().setIcon(R.drawable.adh);
            getTitleBar().getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the record page only if ClickGuard allows the click; the statistics
                    // below are logged either way.
                    requireLogin();
                    int type = getListType();
                    if (type == 2) {//粉丝
                        StatisticsUtil.onEvent("dk_msg_fans_tab_record_click");
                    } else if (type == 6) {//关注
                        StatisticsUtil.onEvent("dk_msg_focus_tab_record_click");
                    }

                }
            });
        }
        tabTitle = getPageTitle();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new PagingLayoutManager(getActivity());
    }

    @Override
    public ListAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> createAdapter() {
        // The adapter and its listener are built once, so later calls return the same instance and
        // onActivityResult can fetch the listener back from it.
        if (adapter == null) {
            adapter = new FansAdapter();
            adapter.setShowFollow(true);
            adapter.setListener(new FansItemActions.Listener() {
                @Override
                public void onItemClick(View view, int position) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity info = adapter.getItem(position);
                    if (info != null) {
                        // info.user is read without a null check, so every row must carry a user.
                        long kugouId = info.user.kugou_id;
                        PageLauncher.startUserHome(getActivity(), kugouId);
                        int type = getListType();
                        if (type == 2) {//粉丝
                            StatisticsUtil.onEvent("dk_msg_fans_tab_avatar_click");
                            StatisticsUtil.onEventValue("dk_mine_fans_header_click_success",presenter.getOwnerId()+"");
                        } else if (type == 6) {//关注
                            StatisticsUtil.onEvent("dk_msg_focus_tab_avatar_click");
                            StatisticsUtil.onEventValue("dk_mine_focus_header_click_success",presenter.getOwnerId()+"");
                        }
                    }
                }

                @Override
                public void onFollowClick(boolean followed, int position) {
                    // Stored before the login check so that a tap made while signed out can be
                    // replayed.
                    lastFollowed = followed;
                    lastPosition = position;
                    SVMineFansFollowListEntity.SVMineFansFollowEntity info = adapter.getItem(position);
                    if (info != null) {
                        if (!LoginManager.isLogin()) {
                            // Request code 1001 is matched in onActivityResult.
                            PageLauncher.startLogin(getActivity(), 1001);
                        } else {
                            final long user_id = info.user.kugou_id;
                            // Tapping one's own row does nothing here, but the statistics below
                            // are still logged.
                            if (user_id == LoginManager.getKugouId()) {//如果是自己

                            } else {
                                // followed is the row's state before the tap. False follows at
                                // once; true asks for confirmation and unfollows only on the
                                // positive button.
                                if (!followed) {

                                    FollowApi.follow(getActivity(), user_id, true);
                                } else {
                                    DialogUtil.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消", new DialogUtil.Callback() {
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                            dialog.dismiss();
                                            FollowApi.unfollow(getActivity(), user_id, true);
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                            }
                            // Logs 1 for a follow tap and 0 for an unfollow tap. An unfollow tap
                            // is counted even if the dialog is later cancelled.
                            int type = getListType();
                            if (type == 2) {//粉丝
                                StatisticsUtil.onEventValue("dk_msg_fans_tab_focus_click",
                                        followed ? "0" : "1");
                            } else if (type == 6) {//关注
                                StatisticsUtil.onEventValue("dk_msg_focus_tab_focus_click",
                                        followed ? "0" : "1");
                            }
                        }
                    }
                }
            });
        }
        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login returns, the stored tap is replayed through the adapter's listener, which
        // re-enters onFollowClick while signed in. The position check skips the replay if the list
        // has shrunk in the meantime.
        if (requestCode == 1001) {
            if (LoginManager.isLogin()) {
                FansItemActions.Listener listener = (FansItemActions.Listener) adapter.getListener();
                if (listener != null && lastPosition < adapter.getItemCount()) {
                    listener.onFollowClick(lastFollowed, lastPosition);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            if (presenter != null) {
                // Cleared before refresh(true), so each enter or leave causes at most one refresh.
                pendingRefresh = false;
                presenter.refresh(true);
            }
        }
    }

    @Override
    public void onPageEnter() {
        super.onPageEnter();
        pendingRefresh = true;
        // The header title changes only on one's own list; adapter.isFansList picks which of the
        // two titles is shown.
        if (presenter != null && presenter.isSelf() && adapter != null && getHeaderView() != null) {
            getHeaderView().setTitle(adapter.isFansList() ? "我的粉丝" : "关注的人");
        }
    }

    @Override
    public void onPageLeave() {
        super.onPageLeave();
        // Leaving also marks a refresh and restores the tab title saved in onViewCreated.
        pendingRefresh = true;
        if (getHeaderView() != null) {
            getHeaderView().setTitle(tabTitle);
        }
    }

    /**
     * 刷新item关注状态
     */
    public void onEventMainThread(LiveRoomEvent event) {
        handleLiveRoomEvent(event);
    }

    /**
     * Scans the rows for the event's user and updates is_follow according to the action and the
     * row's status. Action 1 sets it true only for status 1 or 2. Any other action sets it false
     * only for status 3 or 4.
     */
    protected void handleLiveRoomEvent(LiveRoomEvent event) {
        if (adapter != null) {
            int total = adapter.getDatas().size();
            for (int i = 0; i < total + 1; i++) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity info = adapter.getItem(i);
                if (info != null) {
                    if (info.user.kugou_id == event.kugouId) {
                        if (event.action == 1) {//关注
                            if (info.getStatus() == 1) {
                                info.user.is_follow = true;
                            } else if (info.getStatus() == 2) {
                                info.user.is_follow = true;
                            }
                        } else {
                            if (info.getStatus() == 4) {
                                info.user.is_follow = false;
                            } else if (info.getStatus() == 3) {
                                info.user.is_follow = false;
                            }
                        }
                        // Each matching row is redrawn, even when its status matched none of the
                        // cases above.
                        refreshItem(i);
                    }

                }
            }
        }
    }

    protected void refreshItem(int pos) {
        adapter.notifyItemChanged(pos);
    }

    /**
     * Fixed at 2 here; the click handlers also check for 6, which is reached only through an
     * override.
     */
    public int getListType() {
        return 2;
    }

    @Override
    protected ListContract.ListCallback createPresenter() {
        // Receives the same arguments Bundle that onCreate reads.
        return new FansPresenter(this, getArguments());
    }

    @Override
    protected int getListStyle() {
        return 3;
    }

    @Override
    public void onLoadFailed(boolean error, int errorNo, String msg) {
        super.onLoadFailed(error, errorNo, msg);
        // A failed load with error set hides the title bar action.
        if (hasTitleBar() && error) {
            getTitleBar().setActionVisible(false);
        }
    }

    @Override
    public void onLoadSuccess(boolean isFirstpage, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> result) {
        // listCount and isSelf reach the adapter before super.onLoadSuccess runs, and only when
        // the presenter is a FansPresenter.
        if (adapter != null && presenter != null) {
            if (presenter instanceof FansPresenter) {
                adapter.setListCount(listCount);
                adapter.setSelf(presenter.isSelf());
            }

        }
        super.onLoadSuccess(isFirstpage, result);
        if (presenter != null && adapter != null) {
            // Recomputed after every load: the footer shows only with page type 0 and once the
            // presenter reports no more pages.
            adapter.setShowFooter(showPageType == 0 && !presenter.hasMore());
        }
    }

    @Override
    public void showEmptyView(boolean isFirstpage) {
        super.showEmptyView(isFirstpage);
        if (hasTitleBar()) {
            // On one's own empty list, the action reads "upload now" and its click listener opens
            // the record page; on anyone else's list it is hidden.
            if (presenter != null && presenter.isSelf()) {//自己的
                getTitleBar().setMessage(R.string.um);
                getTitleBar().getActionView().setText("立刻上传");
                getTitleBar().setActionVisible(true);
            } else {
                getTitleBar().setMessage(R.string.ue);
                getTitleBar().setActionVisible(false);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AuthManager created in onCreate.
        if (authManager != null) {
            authManager.release();
        }
    }

    private void requireLogin() {
        // Returns without opening the record page when ClickGuard.canClick is false.
        if (!ClickGuard.canClick())
            return;
        PageLauncher.startRecord(getActivity());
    }
}
