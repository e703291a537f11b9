/*
 * Shows a fans or followed-users list that refreshes only around its frame becoming visible, and
 * swaps the title bar between a viewer-specific title and the stored one. The adapter's listener
 * opens a user's home page, follows at once, or asks for confirmation before unfollowing, and logs
 * events chosen by getTabType. Without a session, the clicked position and follow state are kept
 * so onActivityResult can replay the click once login succeeds. FollowStateEvent updates matching
 * rows' is_follow flags and redraws them. onFrameReady and onFrameStop mark the data stale, so the
 * next onResume reloads it.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.HeaderFooterAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

/**
 * 我（關注）的粉丝 懒加载,屏幕不可见时不刷新，包含标题栏
 */
public class MineFansFollowFragment extends SVBaseListFragment<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    /**
     * Created in onCreate from the host activity and released in onDestroy.
     */
    private RecordEntranceHelper authManager;

    private FansAdapter fansAdapter;
    /**
     * Set by onFrameReady and onFrameStop; onResume consumes it to trigger one refresh.
     */
    private boolean pendingRefresh = false;
    /**
     * Captured in onViewCreated and put back by onFrameStop after onFrameReady has replaced the
     * title.
     */
    private String titleText = "";

    /**
     * Read from KEY_SHOW_PAGE_IN_TYPE; only the value 0 lets onData show the end footer.
     */
    private int showPageType = 0; //查看关注/粉丝
    /**
     * Passed to the adapter as its total count on every onData call.
     */
    private int listCount;  //列表所有数据 count
    private boolean lastFollowState; //关注状态 ,如果未登录，登录成功后，用来判断是否关注
    /**
     * Stored together with lastFollowState on each follow click, before the login check, so that
     * exact click can be replayed.
     */
    private int clickedPosition; //位置，如果未登录，登录成功后，用来判断是否关注

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null here; absent keys fall back to 0.
        Bundle bundle = getArguments();

        showPageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        listCount = bundle.getInt("LIST_COUNT", 0);

        authManager = new RecordEntranceHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The upload action in the refresh header is wired only when refreshOnVisible is true. A
        // tap goes through the throttled onUploadClick and is then logged by tab type.
        if (refreshOnVisible()) {
            getRefreshDelegate().setRightIcon(R.drawable.adh);
            getRefreshDelegate().getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUploadClick();
                    int tabType = getTabType();
                    switch (tabType) {
                        case 2:
                            EventLogger.onEvent("dk_msg_fans_tab_record_click");
                            break;
                        case 6:
                            EventLogger.onEvent("dk_msg_focus_tab_record_click");
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // Read after super.onViewCreated so the original title is available to restore in
        // onFrameStop.
        titleText = getTitle();
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        // onData's instanceof check matches this presenter type.
        return new FansFollowListPresenter(this, getArguments());
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    public LoadMoreAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> createAdapter() {
        // The adapter is built once and reused, so the listener below is attached only on the
        // first call.
        if (fansAdapter == null) {
            fansAdapter = new FansAdapter();

            // The adapter starts in followed mode, which makes onFrameReady pick the title 我的粉丝.
            fansAdapter.setFollowed(true);
            fansAdapter.setItemClickListener(new HeaderFooterAdapter.OnFollowClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity dataItem = fansAdapter.getFollowEntity(pos);
                    // Positions without an entity give null, and the click is ignored.
                    if (dataItem == null) {
                        return;
                    }
                    long kugouId = dataItem.user.kugou_id;
                    PageNavigator.openMineHome(getActivity(), kugouId);

                    int tabType = getTabType();
                    switch (tabType) {
                        case 2:
                            EventLogger.onEvent("dk_msg_fans_tab_avatar_click");
                            // The presenter's source type is logged as a string alongside the
                            // click.
                            EventLogger.logEvent("dk_mine_fans_header_click_success", presenter.getSourceType() + "");
                            break;
                        case 6:
                            EventLogger.onEvent("dk_msg_focus_tab_avatar_click");
                            EventLogger.logEvent("dk_mine_focus_header_click_success", presenter.getSourceType() + "");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFollowClick(final boolean isFollowed, int pos) {
                    // State and position are saved before any check so onActivityResult can replay
                    // this exact click after login.
                    lastFollowState = isFollowed;
                    clickedPosition = pos; //记录位置
                    SVMineFansFollowListEntity.SVMineFansFollowEntity dataItem = fansAdapter.getFollowEntity(pos);
                    if (dataItem == null) {
                        return;
                    }
                    // Without a session, both branches open the login page and return, so no
                    // follow request is sent.
                    if (!LoginSession.isLoggedIn()) {
                        if (isFollowed) {
                            PageNavigator.openLogin(getActivity());
                        } else {
                            PageNavigator.openLogin(getActivity());
                        }
                        return;
                    }

                    final long userId = dataItem.user.kugou_id;
                    // Tapping one's own row sends no follow or unfollow request, but the
                    // statistics below are still logged.
                    if (userId != LoginSession.getUserId()) {
                        if (!isFollowed) {

                            FollowHelper.follow(getActivity(), userId, true);
                        } else {
                            // Unfollowing needs confirmation, while following is immediate; the
                            // positive button dismisses the dialog and then calls unfollow.
                            DialogUtils.showTwoButtonDialog(getActivity(), "",
                                    "确定要取消关注吗",
                                    "确认", "取消", new DialogUtils.ButtonListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                            dialog.dismiss();
                                            FollowHelper.unfollow(getActivity(), userId, true);
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                    // 打点统计
                    int tabType = getTabType();
                    switch (tabType) {
                        case 2:
                            // The logged flag reflects the action taken: "1" for a follow and "0"
                            // for an unfollow.
                            EventLogger.logEvent("dk_msg_fans_tab_focus_click", isFollowed ? "0" : "1");
                            break;
                        case 6:
                            EventLogger.logEvent("dk_msg_focus_tab_focus_click", isFollowed ? "0" : "1");
                            break;
                        default:
                            break;
                    }
                }
            });

        }
        return fansAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replays the saved click only if login succeeded and the saved position is below the
        // adapter's item count. For example, position 5 replays with 6 items but not with 5.
        if (requestCode == 1001) { //登录状态检查回调
            if (LoginSession.isLoggedIn()) {
                // The cast relies on the listener set in createAdapter being an
                // OnFollowClickListener.
                HeaderFooterAdapter.OnFollowClickListener listener = (HeaderFooterAdapter.OnFollowClickListener) fansAdapter.getItemClickListener();
                if (null != listener && clickedPosition < fansAdapter.getItemCount()) {
                    listener.onFollowClick(lastFollowState, clickedPosition);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //检测数据是否过期
        if (pendingRefresh && presenter != null) {
            pendingRefresh = false;
            presenter.setLoading(true);
        }
    }

    @Override
    public void onFrameReady() {

        super.onFrameReady();

        pendingRefresh = true; // 数据标识过期
        // The title override applies only when the list is the viewer's own.
        if (presenter != null && presenter.isSelf()) {

            if (null != fansAdapter && getListDelegate() != null) {
                boolean followed = fansAdapter.getFollowed();
                getListDelegate().setTitle(followed ? "我的粉丝" : "关注的人");
            }
        }
    }

    @Override
    public void onFrameStop() {
        super.onFrameStop();
        pendingRefresh = true;
        if (getListDelegate() != null) {
            getListDelegate().setTitle(titleText);
        }
    }

    /**
     * 用户关注状态监测
     */
    public void onEventMainThread(FollowStateEvent event) {
        refreshFollowStatus(event);
    }


    protected void refreshFollowStatus(FollowStateEvent event) {

        if (fansAdapter != null) {
            // The range covers one position past the item count; positions with no entity return
            // null and are skipped.
            int counts = fansAdapter.getItems().size() + 1;

            for (int pos = 0; pos < counts; pos++) {

                SVMineFansFollowListEntity.SVMineFansFollowEntity dataContent = fansAdapter.getFollowEntity(pos);

                if (dataContent != null) {
                    if (dataContent.user.kugou_id == event.userId) {

                        // followState 1 sets is_follow to true only for status 1 or 2. Any other
                        // state clears it only for status 4 or 3. Other statuses keep their flag,
                        // but the row is still redrawn.
                        if (event.followState == 1) {
                            if (dataContent.getStatus() == 1) {
                                dataContent.user.is_follow = true;
                            } else if (dataContent.getStatus() == 2) {
                                dataContent.user.is_follow = true;
                            }
                        } else {
                            if (dataContent.getStatus() == 4)
                                dataContent.user.is_follow = false;
                            else if (dataContent.getStatus() == 3) {
                                dataContent.user.is_follow = false;
                            }
                        }
                        // Every row whose user id matches is redrawn, so duplicate rows for one
                        // user all update.
                        onReplyClick(pos);
                    }
                }
            }
        }
    }

    protected void onReplyClick(int position) {
        fansAdapter.notifyItemChanged(position);
    }

    @Override
    public void onError(boolean refresh, int errorCode, String message) {
        super.onError(refresh, errorCode, message);
        // A failed refresh hides the header's right action; an error while loading more pages
        // leaves it as it is.
        if (refreshOnVisible() && refresh) {
            getRefreshDelegate().setRightVisible(false);
        }
    }


    @Override
    public void onData(boolean refresh, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data) {

        if (fansAdapter != null && presenter != null && presenter instanceof FansFollowListPresenter) {
            // Total count and interactivity are set before super.onData refreshes the list.
            fansAdapter.setTotalCount(listCount);
            fansAdapter.setInteractive(presenter.isSelf());
        }
        super.onData(refresh, data);  //刷新列表
        if (presenter != null && fansAdapter != null) {
            // The footer shows once no further page can be loaded, and only for showPageType 0.
            fansAdapter.setFooterShown(showPageType == 0 && !presenter.canLoadMore());
        }
    }

    @Override
    public void updateEmptyState(boolean empty) {
        super.updateEmptyState(empty);
        // On one's own list the header uses title um and shows a 立刻上传 upload action; on anyone
        // else's it uses title ue and hides the action.
        if (refreshOnVisible()) {
            if (presenter != null && presenter.isSelf()) {
                getRefreshDelegate().setTitle(R.string.um);
                getRefreshDelegate().getRightText().setText("立刻上传");
                getRefreshDelegate().setRightVisible(true);
            } else {
                getRefreshDelegate().setTitle(R.string.ue);
                getRefreshDelegate().setRightVisible(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authManager != null) {
            authManager.release();
        }
    }

    /**
     * 用户点击上传时调用
     */
    private void onUploadClick() {
        //限制快速点击，重复打开
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        //进入上传界面
        PageNavigator.openUploadTab(getActivity());
    }

    /**
     * @return 被观测对象所属页面标识
     */
    public int getTabType() {
        // Returns 2 here, which selects the fans-tab event names in the switches; the value 6
        // selects the focus-tab names.
        return 2;
    }
    @Override
    protected int getMsgType() {
        return 3;
    }
}
