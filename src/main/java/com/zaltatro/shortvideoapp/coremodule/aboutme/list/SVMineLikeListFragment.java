/*
 * Shows a horizontally scrolling page of likes for the user in the KEY_KG_ID argument, loaded by
 * LikeListPresenter. onFrameReady and onFrameStop set a pending refresh that the next onResume
 * turns into one fresh load, and they switch the title between a fixed text and the title captured
 * in onCreate. Each fresh data set resets the exposure tracker and reports after 500 ms, and
 * binding position 0 reports again. pageType chooses both the exposure event name and the player's
 * key.from value.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ClickFilter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.util.BrowesDepthHelper;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FooterAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.LikeListAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 */
public class SVMineLikeListFragment extends SVBaseListFragment<SVMineLikeListEntity.SVMineLikeEntity> {
    private LikeListAdapter likeAdapter;
    private long userId;
    private BrowesDepthHelper exposureTracker;
    private RecordEntranceHelper authManager;
    private int pageType = 0;
    /**
     * Holds the title read in onCreate; onFrameStop restores it.
     */
    private String pageTitle = "";
    private boolean hasPendingRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so only the first onResume after a frame event
        // refreshes.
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
                getListDelegate().setTitle("收到的点赞");
            }
        }
    }

    @Override
    public void onFrameStop() {
        super.onFrameStop();
        hasPendingRefresh = true;
        if (getListDelegate() != null) {
            getListDelegate().setTitle(pageTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authManager = new RecordEntranceHelper(this.getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, userId stays 0 and pageType stays 0. A Bundle that lacks
            // KEY_KG_ID gives -1.
            userId = bundle.getLong("KEY_KG_ID", -1);
            pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        }
        pageTitle = getTitle();
        if (pageType == 0) {
            // exposureCallback is set by a field initializer when the object is built, so it is
            // already non-null here.
            exposureTracker = new BrowesDepthHelper<>("dk_message_praise_exposure", exposureCallback);
        } else {
            exposureTracker = new BrowesDepthHelper<>("dk_mine_praise_exposure", exposureCallback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty state's action button goes through clearUnreadMessages, which opens the upload
        // tab.
        if (refreshOnVisible()) {
            getRefreshDelegate().setEmptyImage(R.drawable.su);
            getRefreshDelegate().getActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearUnreadMessages();
                    EventLogger.onEvent("dk_msg_like_tab_record_click");
                }
            });
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    protected int getMsgType() {
        return 1;
    }

    @Override
    public LoadMoreAdapter<SVMineLikeListEntity.SVMineLikeEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineLikeListEntity.SVMineLikeEntity>> createAdapter() {
        // The adapter is created once, with the user id and both click handlers, and reused on
        // later calls.
        if (likeAdapter == null) {
            likeAdapter = new LikeListAdapter();
            likeAdapter.setUserId(userId);
            likeAdapter.setItemClickListener(new FooterAdapter.UserClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // Taps after the activity is gone, or within a second of the last tap, are
                    // ignored.
                    if (isActivityGone()) {
                        return;
                    }
                    if (!ActionThrottle.tryAcquire1s()) {
                        return;
                    }
                    SVMineLikeListEntity.SVMineLikeEntity entity = (SVMineLikeListEntity.SVMineLikeEntity) likeAdapter.getItem(pos);
                    if (entity != null) {
                        Bundle bundle = new Bundle();
                        List opusInfos = new ArrayList<>();
                        opusInfos.add(entity.video);
                        if (pageType == 0) {
                            bundle.putInt("key.from", 111);
                        } else {
                            bundle.putInt("key.from", 114);
                        }
                        // The player position leaves out header rows. With one header, a tap on
                        // adapter position 3 sends 2.
                        bundle.putInt("key.position", pos - likeAdapter.getHeaderCount());
                        // The liker's id is narrowed to int for this key.
                        bundle.putInt("key.user.id", (int) entity.user.kugou_id);
                        PageNavigator.openPlayer(getActivity(), bundle, opusInfos);
                        EventLogger.onEvent("dk_msg_like_tab_enter_player");
                        EventLogger.logEvent("dk_mine_praise_video_play_enter", "" + presenter.getSourceType());
                    }
                }

                @Override
                public void onUserClick(int pos) {
                    if (isActivityGone()) {
                        return;
                    }
                    if (ClickFilter.isRapidClick()) {
                        return;
                    }
                    SVMineLikeListEntity.SVMineLikeEntity entity = (SVMineLikeListEntity.SVMineLikeEntity) likeAdapter.getItem(pos);
                    if (entity == null) {
                        return;
                    }
                    // Only ids above 0 have a home page; any other id shows a notice instead.
                    if (entity.user.kugou_id > 0) {
                        PageNavigator.openMineHome(getActivity(), entity.user.kugou_id);
                    } else {
                        ToastUtils2.makeToast(getActivity(), "该游客无个人主页", Toast.LENGTH_SHORT);
                    }
                    EventLogger.onEvent("dk_msg_like_tab_avatar_click");
                    // The source type is 1 on the logged-in user's own list and 0 otherwise.
                    EventLogger.logEvent("dk_mine_praise_header_click_success", "" + presenter.getSourceType());
                }
            });
        }
        return likeAdapter;
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new LikeListPresenter(this, getArguments());
    }

    @Override
    public void onError(boolean fresh, int error, String message) {
        super.onError(fresh, error, message);
        if (refreshOnVisible() && fresh) {
            getRefreshDelegate().setActionButtonVisible(false);
        }
    }

    @Override
    public void onData(boolean fresh, List<SVMineLikeListEntity.SVMineLikeEntity> videoInfos) {
        if (likeAdapter != null) {
            // The user id is passed to the adapter again before every data set.
            likeAdapter.setUserId(userId);
        }
        if (fresh) {
            exposureTracker.reset();
            exposureTracker.postReportDelayed(videoInfos, 500L);
        }
        super.onData(fresh, videoInfos);
        if (presenter != null && likeAdapter != null) {
            // The adapter is interactive only when pageType is 0 and no more pages remain.
            likeAdapter.setInteractive(pageType == 0 && !presenter.hasMore());
        }
    }

    @Override
    public void updateEmptyState(boolean hasData) {
        super.updateEmptyState(hasData);
        if (refreshOnVisible()) {
            // The user's own list offers a publish button with its own empty text; anyone else's
            // list shows the generic text without a button.
            if (presenter != null && presenter.isSelf()) {
                getRefreshDelegate().setEmptyText(R.string.un);
                getRefreshDelegate().getActionButton().setText("发布视频");
                getRefreshDelegate().setActionButtonVisible(true);
            } else {
                getRefreshDelegate().setEmptyText(R.string.ue);
                getRefreshDelegate().setActionButtonVisible(false);
            }
        }
    }

    @Override
    public void onItemBound(RecyclerView view, int pos) {
        if (pos == 0) {
            // Binding position 0 reports the items currently visible; other positions do nothing
            // here.
            exposureTracker.reportVisibleItems(likeAdapter.getItems());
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

    private void clearUnreadMessages() {
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        // Throttled to once per second, then opens the upload tab.
        PageNavigator.openUploadTab(getActivity());
    }

    private BrowesDepthHelper.DepthProvider exposureCallback = new BrowesDepthHelper.DepthProvider<SVMineLikeListEntity.SVMineLikeEntity>() {
        @Override
        public int[] getVisibleRange() {
            // The range comes from the horizontal layout manager's first and last visible
            // positions, or null before a layout manager exists.
            if (layoutManager != null)
                return new int[]{
                        ((HorizontalLayoutManager) layoutManager).findFirstVisibleItemPosition(),
                        ((HorizontalLayoutManager) layoutManager).findLastVisibleItemPosition()
                };
            return null;
        }

        @Override
        public BrowesDepthEntity toDepthEntity(SVMineLikeListEntity.SVMineLikeEntity entity, int position) {
            if (entity == null)
                return null;
            BrowesDepthEntity depthEntity = new BrowesDepthEntity();
            // Each like maps to one entry keyed by the liked video's id and its list position;
            // toDepthEntities returns null.
            depthEntity.videoId = entity.video.video_id;
            depthEntity.position = "" + position;
            return depthEntity;
        }

        @Override
        public List<BrowesDepthEntity> toDepthEntities(SVMineLikeListEntity.SVMineLikeEntity entity, int position, int childCount, int itemTotalWidth) {
            return null;
        }
    };
}
