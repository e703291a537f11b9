/*
 * Shows a paged feed of videos from followed users in a RecyclerView, with inline playback, a
 * full-screen player, a video popup, sharing and analytics. The inner FollowPageLoader requests
 * each page through FollowListProtocol and hands the result to updateList, which fills the
 * TopicListener adapter. Item clicks are routed to four playback paths: the inline PlayController,
 * PageLauncher's video player, a VideoPlayerDialog tied to a shared PlayerSession, and the
 * MediaController used while sharing. Event-bus handlers patch like and comment counts on visible
 * rows, and facade events reset and reload the feed. The lifecycle and visibility callbacks pause
 * and resume the controllers and start and stop the duration trackers.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.analytics.report.ReportManager;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.CustomLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.guard.ClickGuard;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.paging.BasePageLoader;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.protocol.RequestProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ClickFilter;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.facade.FacadeListener;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.common.facade.TopicPageHost;
import com.zaltatro.shortvideoapp.common.statistics.DurationTracker;
import com.zaltatro.shortvideoapp.common.statistics.ExposureTracker;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.autoplay.PlayController;
import com.zaltatro.shortvideoapp.module.autoplay.VisibleItem;
import com.zaltatro.shortvideoapp.module.autoplay.VisibleItemsProvider;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.listener.EmptyStateListener;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FollowListProtocol;
import com.zaltatro.shortvideoapp.module.homepage.share.ShareHelper;
import com.zaltatro.shortvideoapp.module.homepage.widget.SvFollowItemView;
import com.zaltatro.shortvideoapp.module.player.controller.MediaController;
import com.zaltatro.shortvideoapp.module.player.dialog.VideoPlayerDialog;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.event.VideoCommentEvent;
import com.zaltatro.shortvideoapp.module.player.event.VideoLikeEvent;
import com.zaltatro.shortvideoapp.module.player.holder.PlayerViewHolder;
import com.zaltatro.shortvideoapp.module.player.holder.PlayerViewManager;
import com.zaltatro.shortvideoapp.module.player.session.PlayerSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class FollowPageFragment extends BasePagerFragment implements PlayController.PlayStateListener, VisibleItemsProvider {
    /**
     * Created in initList, so it is null until onViewCreated has run; refreshHeader checks for
     * null, but onVisible and openPlayer call it directly.
     */
    private FollowPageLoader pageLoader;
    private RecyclerView recyclerView;
    /**
     * Always a CustomLinearLayoutManager from createLayoutManager; the scroll listener, the
     * exposure callback and getVisibleItems all cast it to LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;

    private ShareHelper shareHelper;
    private TopicListener adapter;
    private VideoPlayerDialog videoPlayerDialog;
    /**
     * Used only for playback outside the list, here when sharing, so its page visibility is
     * toggled along with the fragment's.
     */
    private MediaController mediaController;//页外控制器
    /**
     * Drives autoplay inside the list; it reads rows through getVisibleItems and is paused
     * whenever the first page is reloaded.
     */
    private PlayController playController; //页内控制器
    /**
     * Shared by every VideoPlayerDialog this fragment opens, so state kept for one video survives
     * when the same video is opened again.
     */
    private PlayerSession playerSession;
    private PlayerViewHolder playerViewHolder;
    private WeakFragmentHandler handler;

    /**
     * Highest last-visible position reported so far; it is reset to 0 on every refresh so that
     * each new load reports depth from the top again.
     */
    private int browseDepth;
    /**
     * Ensures the end-of-list toast shows once per visit to the bottom; it is cleared as soon as
     * the list can scroll down again.
     */
    private boolean endToastShown = false;
    private ExposureTracker exposureTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The facade listener is registered only when the host activity is a TopicPageHost with a
        // non-null facade; otherwise facade events 7 and 502 never reach this page.
        if (getContext() instanceof TopicPageHost) {
            TopicFacade facade = ((TopicPageHost) getContext()).getFacade();
            if (facade != null) {
                facade.addListener(new FocusEventListener(facade));
            }
        }
        playerSession = new PlayerSession();
        mediaController = new MediaController(getActivity());
        playController = new PlayController(getActivity(), 1);
        playController.setPlayStateListener(this);
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the keyboard
        // opens, for example for replies in the video dialog.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        handler = new WeakFragmentHandler(this, Looper.getMainLooper());
        exposureTracker = new ExposureTracker<>("dk_home_focus_exposure", new ExposureTracker.ExposureCallback<SvFollowEntity>() {
            @Override
            public int[] getVisibleRange() {
                // Returns null before the layout manager exists, otherwise a pair {first visible
                // position, last visible position}.
                int[] range = null;
                if (layoutManager != null) {
                    range = new int[]{((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition(), ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()};
                }
                return range;
            }

            @Override
            public BrowesDepthEntity createEntity(SvFollowEntity followEntity, int position) {
                // Each exposure record holds the item's video id and its adapter position as a
                // string; position 3 becomes "3". A null entity yields a null record.
                BrowesDepthEntity entity = null;
                if (followEntity != null) {
                    entity = new BrowesDepthEntity();
                    entity.videoId = followEntity.getVideo().id;
                    entity.position = position + "";
                }
                return entity;
            }

            @Override
            public List<BrowesDepthEntity> createEntities(SvFollowEntity opusInfo, int position, int start, int end) {
                return null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view can be created again for the same fragment instance, so the old holder is
        // unregistered first to keep a single registration per fragment.
        if (playerViewHolder != null) {
            PlayerViewManager.getInstance().unregister(playerViewHolder);
        }
        playerViewHolder = new PlayerViewHolder(view);
        PlayerViewManager.getInstance().register(playerViewHolder);
        // initList must come before attach, because it creates recyclerView and pageLoader, which
        // the next lines and refreshHeader use.
        initList(view);
        playController.attach(recyclerView);
        playController.setVisibleItemsProvider(this);
        refreshHeader(true);
    }

    private void refreshHeader(boolean visible) {
        // Sets whether the loader shows its header and then forces a reload; it does nothing
        // before initList has created the loader.
        if (pageLoader != null) {
            pageLoader.setShowHeader(visible);
            pageLoader.refresh(true);
        }
    }


    private void initList(View view) {
        View rootview = view.findViewById(R.id.b23);
        ViewUtil.adjustForStatusBar(getActivity(), rootview);
        pageLoader = new FollowPageLoader(getActivity());
        pageLoader.setRefreshViewId(R.id.e4);
        pageLoader.setListViewId(R.id.e4);
        pageLoader.bindView(view.findViewById(R.id.b23));
        recyclerView = view.findViewById(R.id.o);

        adapter = createAdapter();
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 9 recycled views of view type 1 in the pool so that scrolling can rebind
        // them instead of inflating new ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 9);//复用给定类型的view

        adapter.setItemListener(new TopicListener.TopicItemListener() {
            @Override
            public void onVideoClick(SvFollowEntity opusInfo) {
                openPlayer(opusInfo.getVideo());
            }

            @Override
            public void onItemClick(SvFollowEntity opusInfo, int position) {
                playFocusVideo(opusInfo);
            }

            @Override
            public void onAvatarClick(SvFollowEntity opusInfo) {
                // Opening a user's home needs a video on the row and ClickGuard's permission, so
                // repeated taps are filtered out.
                if (opusInfo != null && opusInfo.getVideo() != null && ClickGuard.isUserClickAllowed()) {
                    PageLauncher.startUserHome(getActivity(), opusInfo.getVideo().getKugou_id());
                }
            }

            @Override
            public void onShareButtonClick(SvFollowEntity opusInfo) {
                if (opusInfo != null && opusInfo.getVideo() != null) {
                    onShareClick(opusInfo.getVideo());
                }
            }

            @Override
            public void onCommentUserClick(SvFollowEntity.FocusComment comment) {
                if (ClickGuard.isUserClickAllowed() && comment != null) {
                    PageLauncher.startUserHome(getContext(), comment.getUser_id());
                }
            }

            @Override
            public void onCommentClick(SvFollowEntity svFollowEntity) {
                playFocusComment(svFollowEntity);
            }

            @Override
            public void onLikeSuccess(SvFollowEntity svFollowEntity) {
                reportLikeSuccess(svFollowEntity);
            }

            @Override
            public void onPlayAreaClick(SvFollowEntity svFollowEntity) {
                // When the tapped row is the video already playing inline, the tap toggles play
                // and pause; any other video opens the full player.
                if (svFollowEntity != null && svFollowEntity.getVideo() != null) {
                    if (playController != null) {
                        String videoId = playController.getPlayingVideoId();
                        if (!TextUtils.isEmpty(videoId) && videoId.equals(svFollowEntity.getVideo().id)) {//已经在播放这个视频
                            playController.togglePlay();
                            return;
                        }
                    }
                    openPlayer(svFollowEntity.getVideo());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next-page check runs on every scroll-state change, not only when idle, so
                // loading can begin while the list is still moving.
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (pageLoader != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, itemCount, pageLoader.hasNextPage()))//满足 2/3 就加载下一页
                {
                    pageLoader.loadNextPage(true);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE)//空闲停止
                {
                    // canScrollVertically(1) is false only at the bottom; there, with no next page
                    // left, the "end of list" toast is shown once until the user scrolls up again.
                    if (FollowPageFragment.this.recyclerView.canScrollVertically(1))//true代表不在底部
                    {
                        endToastShown = false;
                    } else {
                        if (pageLoader != null && !pageLoader.hasNextPage() && !endToastShown) {//没有下一页了 提示到底了
                            endToastShown = true;
                            ToastUtils.showRes(getContext(), R.string.abv, 0);
                        }
                    }
                    // Depth is reported only when it grows: stopping at position 5 sends "5",
                    // going back to 3 sends nothing, and reaching 8 sends "8".
                    if (lastVisibleItem > browseDepth) {
                        browseDepth = lastVisibleItem;
                        StatisticsUtil.onEvent("dk_focus_browse_depth", "" + browseDepth);
                    }
                    exposureTracker.reportVisible(adapter.getData());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 进入播放器播放视频
     *
     * @param opusInfo
     */
    protected void openPlayer(OpusInfo opusInfo) {
        // Ignored when ClickFilter.isFastClick(1000) reports a fast click. The player gets every
        // loaded video, and the clicked one is marked by its index in that list.
        if (!ClickFilter.isFastClick(1000) && opusInfo != null) {
            ArrayList<OpusInfo> opusInfos = new ArrayList<OpusInfo>();
            List<SvFollowEntity> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                opusInfos.add(list.get(i).getVideo());
            }
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 101);
            // indexOf gives -1 when the video is not in the adapter's current data.
            bundle.putInt("key.position", opusInfos.indexOf(opusInfo));
            // The current page index is passed on so the player can continue paging from where the
            // feed stopped.
            bundle.putInt("key.page.index", pageLoader.getPageIndex());
            PageLauncher.startVideoPlayer(hostActivity, bundle, opusInfos);
        }
    }

    public TopicListener createAdapter() {
        TopicListener adapter = new TopicListener(getActivity());
        return adapter;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new CustomLinearLayoutManager(getContext());
    }

    public void updateList(boolean isFirstPage, List<SvFollowEntity> list, boolean hasNextPage) {
        // The adapter learns about the last page before the data changes, so the new rows render
        // knowing whether more will follow.
        adapter.setLastPage(!hasNextPage);//告知数据是否是最后一页
        // The first page replaces all rows; later pages are appended after showSuccess has already
        // dropped entries the adapter holds.
        if (isFirstPage) {
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }
    }

    public void resumePlayer() {
        // Unlike onResume, resumes only while the page is not hidden, so a load that finishes in
        // the background does not start playback.
        if (playController != null && !isPageHidden) {
            playController.resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaController != null) {
            mediaController.onResume();
        }
        if (playController != null) {
            playController.resume();
        }
        // The display timer runs only while this page is the visible one; onVisible and
        // onInvisible start and stop it on their own when the tab changes.
        if (getUserVisibleHint()) {
            DurationTracker.start("dk_focus_display_duration");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaController != null) {
            mediaController.onPause();
        }
        if (playController != null) {
            playController.pause();
        }
        if (getUserVisibleHint()) {
            DurationTracker.stop("dk_focus_display_duration");
        }
    }

    @Override
    public void onVisible() {
        ReportManager.getInstance().report("sv_focus");
        // Reloads only while the loader is still on page 1; the header is shown only when there
        // are no rows yet, so a filled first page reloads without a header.
        if (pageLoader.getPageIndex() == 1) {
            refreshHeader(adapter == null ? true : adapter.getData().isEmpty());
        }
        if (mediaController != null) {
            mediaController.setPageVisible(true, false);
        }
        if (playController != null) {
            playController.setUserVisible(true);
            playController.resume();
        }
        // Both timers are started here, but onResume and onPause handle only the display timer, so
        // the stop timer runs across activity pauses.
        DurationTracker.start("dk_focus_display_duration");
        DurationTracker.start("dk_focus_stop_duration");
    }

    @Override
    public void onInvisible() {
        if (mediaController != null) {
            mediaController.setPageVisible(false, false);
        }
        if (playController != null) {
            playController.setUserVisible(false);
            playController.pause();
        }
        DurationTracker.stop("dk_focus_display_duration");
        DurationTracker.stop("dk_focus_stop_duration");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mediaController != null) {
            mediaController.detach();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped before the collaborators are released, so none of them runs
        // after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (shareHelper != null) {
            shareHelper.onDestroy();
            shareHelper = null;
        }
        if (mediaController != null) {
            mediaController.onDestroy();
            mediaController = null;
        }
        if (videoPlayerDialog != null) {
            videoPlayerDialog.dismiss();
            videoPlayerDialog = null;
        }
        if (playController != null) {
            // The listener is cleared before destroy so the controller cannot call back into this
            // fragment while it shuts down.
            playController.setPlayStateListener((PlayController.PlayStateListener) null);
            playController.destroy();
            playController = null;
        }
        if (exposureTracker != null) {
            exposureTracker.release();
        }

        // Matches the register call in onViewCreated; the holder from the last view created is the
        // one removed.
        PlayerViewManager.getInstance().unregister(playerViewHolder);
    }

    /**
     * 点击分享视频
     *
     * @param opusInfo
     */
    public void onShareClick(OpusInfo opusInfo) {
        // Sharing needs ClickGuard's permission and a non-null video.
        if (ClickGuard.isClickAllowed() && opusInfo != null) {
            shareVideo(opusInfo);
        }
    }

    /**
     * 弹出播放视频的弹窗
     *
     * @param svFollowEntity
     */
    public void playFocusVideo(SvFollowEntity svFollowEntity) {
        // The popup opens only for a logged-in user, after ClickGuard allows the click, on a row
        // whose video has a non-empty id.
        if (ClickGuard.isClickAllowed() && LoginManager.isLoggedIn() && svFollowEntity != null && svFollowEntity.getVideo() != null && !TextUtils.isEmpty(svFollowEntity.getVideo().getId())) {
            // Session state is dropped only when another video is opened; opening the same video
            // again keeps what the session already holds.
            if (!svFollowEntity.getVideo().id.equals(playerSession.getVideoId())) {
                playerSession.clear();
            }
            playerSession.prepare(svFollowEntity.getVideo().id, 1);
            // Any dialog already open is dismissed before a new one is made, so the fragment holds
            // at most one.
            if (videoPlayerDialog != null) {
                videoPlayerDialog.dismiss();
                videoPlayerDialog = null;
            }
            videoPlayerDialog = new VideoPlayerDialog(getActivity(), null, 2, playerSession);
            videoPlayerDialog.loadVideo(svFollowEntity.getVideo().id);
        }
    }

    private void doNothing() {
    }

    private void ensureResumed() {
        // The check has an empty body, so calling this method has no effect.
        if (!isResumed()) {
        }
    }

    private void reportLikeSuccess(SvFollowEntity svFollowEntity) {
        if (svFollowEntity != null && svFollowEntity.getVideo() != null) {
            StatisticsUtil.onEvent("dk_focus_list_video_like_success", svFollowEntity.getVideo().id);
        }
    }

    /**
     * 点击评论弹出播放视频的弹窗
     *
     * @param svFollowEntity
     */
    public void playFocusComment(SvFollowEntity svFollowEntity) {
        // Also needs the row's latest comment, which is copied into an SVComment so the dialog can
        // open a reply to it.
        if (ClickGuard.isClickAllowed() && LoginManager.isLoggedIn() && svFollowEntity != null && svFollowEntity.getVideo() != null && svFollowEntity.getComment() != null) {
            SVComment comment = new SVComment();
            comment.user_name = svFollowEntity.getComment().getUser_name();
            // special_child_id is set to the video's id, tying the reply to this video.
            comment.special_child_id = svFollowEntity.getVideo().getId();
            comment.content = svFollowEntity.getComment().getContent();
            comment.id = svFollowEntity.getComment().getId();
            comment.user_id = svFollowEntity.getComment().getUser_id();
            comment.pid = svFollowEntity.getComment().getPid();
            comment.user_pic = svFollowEntity.getComment().getUser_pic();
            if (!svFollowEntity.getVideo().id.equals(playerSession.getVideoId())) {
                playerSession.clear();
            }
            playerSession.prepare(svFollowEntity.getVideo().id, 1);
            if (videoPlayerDialog != null) {
                videoPlayerDialog.dismiss();
                videoPlayerDialog = null;
            }
            videoPlayerDialog = new VideoPlayerDialog(getActivity(), null, 2, playerSession);
            videoPlayerDialog.loadVideo(svFollowEntity.getVideo().id);
            // showReply runs after loadVideo, on the dialog that was just created.
            videoPlayerDialog.showReply(comment);
        }
    }

    public void onEventMainThread(VideoLikeEvent videoLikeEvent) {
        if (videoLikeEvent == null || TextUtils.isEmpty(videoLikeEvent.videoId)) {
            return;
        }
        // Only entities visible in the list are searched; a liked video that has scrolled off
        // screen keeps its old islike value.
        List<SvFollowEntity> list = adapter.getVisibleEntities((LinearLayoutManager) recyclerView.getLayoutManager());
        if (list == null) {
            return;
        }
        boolean isFound = false;
        for (int i = 0; i < list.size(); i++) {
            SvFollowEntity svFollowEntity = list.get(i);
            if (svFollowEntity == null || svFollowEntity.getVideo() == null) {
                continue;
            }
            // Only the first visible match is updated, and the adapter is notified once, and only
            // when something matched.
            if (videoLikeEvent.videoId.equals(svFollowEntity.getVideo().id)) {
                isFound = true;
                svFollowEntity.getVideo().islike = videoLikeEvent.likeState;
                break;
            }
        }
        if (isFound) {
            adapter.notifyDataChanged();
        }
    }

    public void onEventMainThread(VideoCommentEvent videoCommentEvent) {
        if (videoCommentEvent == null) {
            return;
        }
        List<SvFollowItemView> list = adapter.getVisibleItemViews((LinearLayoutManager) recyclerView.getLayoutManager());
        if (list == null) {
            return;
        }
        boolean isFilter = false;
        boolean add = false;

        // Type 3 lowers the comment count and types 1 and 2 raise it; any other type leaves
        // isFilter false and changes nothing.
        if (videoCommentEvent.type == 3) {
            add = false;
            isFilter = true;

        } else if (videoCommentEvent.type == 2 || videoCommentEvent.type == 1) {
            add = true;
            isFilter = true;
            ensureResumed();
        }

        if (isFilter) {
            for (int i = 0; i < list.size(); i++) {
                SvFollowItemView view = list.get(i);
                if (view == null) {
                    continue;
                }
                // Each visible item view carries its SvFollowEntity as its tag; views without one
                // are skipped.
                SvFollowEntity svFollowEntity = (SvFollowEntity) view.getTag();
                if (svFollowEntity == null) {
                    continue;
                }
                OpusInfo opusInfo = svFollowEntity.getVideo();
                if (opusInfo == null) {
                    continue;
                }
                if (opusInfo.id.equals(videoCommentEvent.opusId)) {
                    SvFollowEntity.FocusComment comment = svFollowEntity.getComment();
                    if (comment != null) {
                        // Counts are changed by one: 4 becomes 5 for types 1 and 2, and 3 for type
                        // 3.
                        int comments = comment.getComments();
                        if (add) {
                            comments++;
                        } else {
                            comments--;
                        }
                        comment.setComments(comments);
                    } else {
                        // A row with no comment data gets a new comment object with a count of 1
                        // when a comment is added; a removal on such a row changes no data.
                        if (add) {
                            SvFollowEntity.FocusComment newComment = new SvFollowEntity.FocusComment();
                            newComment.setComments(1);
                            svFollowEntity.setComment(newComment);
                        }
                    }
                    // Only the matching row view is rebound, so the adapter is not notified here.
                    view.bindComment(svFollowEntity.getComment());
                    break;
                }
            }

        }
    }

    /**
     * 选择@用户后的通知
     *
     * @param event
     */
    public void onEventMainThread(AtUserEvent event) {
        // The chosen users are passed on only while this page is user-visible and its video dialog
        // is showing, so other pages ignore the event.
        if (event == null || !getUserVisibleHint()) {
            return;
        }
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> result = event.users;
        if (videoPlayerDialog != null && videoPlayerDialog.isShowing()) {
            videoPlayerDialog.setAtUsers(result);
        }
    }

    public void onEventMainThread(LiveRoomEvent liveRoomEvent) {
        if (liveRoomEvent == null) {
            return;
        }
        // Any live-room event reloads the feed with the header hidden.
        refreshHeader(false);
    }

    private void shareVideo(OpusInfo videoEntity) {
        // The ShareHelper is created on the first share and reused until onDestroy releases it.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(getActivity());
        }
        // The video is bound to the outside-page controller and paused before the share panel
        // opens.
        mediaController.setPageVisible(true, false);
        mediaController.bindVideo(videoEntity, false, false);
        mediaController.pausePlay();
        shareHelper.setVideo(videoEntity);
        shareHelper.show();
        // Logs the share click with the video id and the extra value "1".
        StatisticsUtil.onEventExtra("dk_video_play_share_click", videoEntity.id, "1");
    }


    @Override
    public void onPlayStateChanged(OpusInfo item) {
        // Play-state changes from the inline controller are ignored.
        doNothing();
    }

    @Override
    public List<VisibleItem> getVisibleItems(boolean isScrollUp) {//用来提供可见item
        List<VisibleItem> visibleItems;
        // Returns null until both the list and the adapter exist.
        if (recyclerView == null || adapter == null) {
            visibleItems = null;
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The two positions read from the layout manager bound the range that the adapter
            // turns into VisibleItems for autoplay.
            int firstCompletelyVisibleItemPosition = layoutManager.k();
            int lastCompletelyVisibleItemPosition = layoutManager.m();
            visibleItems = adapter.collectVisibleItems(layoutManager, firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition);
        }
        return visibleItems;
    }


    /**
     * Sets up the empty view: its button opens the follow-recommend page, and the retry listener
     * is cleared so only that button acts.
     */
    private void setupEmptyState() {
        pageLoader.getStatusView().setEmptyText(getActivity().getString(R.string.ach));
        pageLoader.getStatusView().setEmptyImage(R.drawable.adh);
        pageLoader.getStatusView().setButtonText(getActivity().getString(R.string.acj));
        pageLoader.getStatusView().setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    PageLauncher.startFollowRecommend(hostActivity);
                }
            }
        });
        pageLoader.getStatusView().setRetryClickListener(null);
    }


    /**
     * Swaps the status view's action to the error case: the button text is cleared, and retry
     * either reloads or warns when the network is down.
     */
    private void setupErrorState() {
        pageLoader.getStatusView().setButtonText("");
        pageLoader.getStatusView().setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    // With no network available, retry only shows a toast and does not request
                    // anything.
                    if (!NetworkUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                        ToastUtils.show(hostActivity, hostActivity.getResources().getString(R.string.a3o));
                    } else {
                        refreshHeader(true);
                    }
                }
            }
        });
        pageLoader.getStatusView().setButtonClickListener(null);
    }

    /**
     * Receives facade events on behalf of this fragment and uses its fields directly, so the
     * events act on the live feed.
     */
    public class FocusEventListener extends FacadeListener implements FollowFragment.FollowEventListener {
        public FocusEventListener(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void handleEvent(int what, Bundle data) {
            switch (what) {
                // Event 7 pauses inline playback, empties the list and reloads it with the header,
                // starting depth tracking again from 0.
                case 7:
                    if (playController != null) {
                        playController.pause();
                    }
                    if (adapter != null) {
                        adapter.resetList();
                    }
                    refreshHeader(true);
                    browseDepth = 0;
                    break;
                case 502:
                    // Event 502 reloads only when the bundle's "extra_key_string" names
                    // FollowFragment; other senders are ignored.
                    if (data != null && TextUtils.equals(data.getString("extra_key_string"), FollowFragment.class.getName())) {
                        refreshHeader(true);
                        browseDepth = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
     * fragment in memory; handleMessage adds nothing to the default.
     */
    static class WeakFragmentHandler extends Handler {
        private WeakReference<FollowPageFragment> fragmentRef;

        public WeakFragmentHandler(FollowPageFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * As an inner class it reads the fragment's adapter, player and tracker directly, so its
     * callbacks act on the fragment's live state.
     */
    private class FollowPageLoader extends BasePageLoader {
        /**
         * Holds a deferred first-page result; each schedule call replaces whatever was stored
         * before.
         */
        private Runnable pendingAction;
        private EmptyStateListener emptyListener;

        public FollowPageLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Emptiness is judged by the adapter's rows; with no adapter the data counts as empty.
            return adapter == null ? true : adapter.getData().isEmpty();
        }

        @Override
        protected void onShowEmpty() {
            // The empty view's text, image and button are set before the base class shows it.
            setupEmptyState();
            super.onShowEmpty();
        }

        @Override
        protected void onRefresh() {
            super.onRefresh();
            browseDepth = 0;
        }

        @Override
        protected void requestPage(PageRequest page) {
            // Inline playback is paused only when the first page is requested, since that request
            // replaces every row.
            if (playController != null && page.isFirstPage()) {
                playController.pause();
            }
            ReportManager.getInstance().report("sv_focus");
            RequestProtocol protocol = new FollowListProtocol(getHostContext());
            // The callback reads the response fields "hasNext" and "list" and passes them to
            // onSuccess.
            protocol.request(page.isForceRefresh(), page.getPage(), page.getSize(), new ProtocolCallbacks.ListProtocolCallback<SvFollowEntity>("hasNext", "list") {

                @Override
                public void onNetworkError() {
                    // With an emptyListener set, a first-page result is stored in pendingAction
                    // and the listener is told, instead of being shown; later pages are always
                    // shown at once.
                    if (page.isFirstPage() && emptyListener != null) {
                        scheduleEmptyError();
                        emptyListener.onLoaded();
                    } else {
                        showEmptyError();
                    }
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (page.isFirstPage() && emptyListener != null) {
                        scheduleError(code, message, isFromCache(), page);
                        emptyListener.onLoaded();
                    } else {
                        showError(code, message, isFromCache(), page);
                    }
                }

                @Override
                public void onSuccess(boolean hasNext, List<SvFollowEntity> list) {
                    if (page.isFirstPage() && emptyListener != null) {
                        scheduleSuccess(hasNext, list, page, isFromCache(), getLastUpdateTime());
                        emptyListener.onLoaded();
                    } else {
                        showSuccess(hasNext, list, page, isFromCache(), getLastUpdateTime());
                    }
                }
            });
        }

        private void scheduleSuccess(final boolean hasNext, final List<SvFollowEntity> list, final PageRequest page, final boolean fromCache, final long lastUpdateTime) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    showSuccess(hasNext, list, page, fromCache, lastUpdateTime);
                }
            };
        }

        private void showSuccess(boolean hasNext, List<SvFollowEntity> list, PageRequest page, boolean fromCache, long lastUpdateTime) {
            // Results that arrive after the host is destroyed are dropped, so no view or adapter
            // is touched.
            if (!isHostDestroyed()) {
                // Entries already in the adapter are removed from a later page before it is appended,
                // so overlapping pages do not show a video twice.
                if (!page.isFirstPage()) {
                    DisplayUtil.removeDuplicates(adapter.getData(), list);
                }
                updateList(page.isFirstPage(), list, hasNext);
                // The button text is set back after success, because the error paths cleared it.
                getStatusView().setButtonText(getHostContext().getString(R.string.acj));
                // getPageSize() is passed when more pages exist and 0 otherwise.
                onLoadSuccess(hasNext ? getPageSize() : 0, fromCache, lastUpdateTime);
                resumePlayer();
                // Only page 1 resets the exposure tracker, then reports the new rows with a delay
                // argument of 500.
                if (page.getPage() == 1) {
                    exposureTracker.reset();
                    exposureTracker.reportDelayed(list, 500);
                }
            }
        }

        private void scheduleEmptyError() {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    showEmptyError();
                }
            };
        }

        private void showEmptyError() {
            if (!isHostDestroyed()) {
                // The button text is cleared and the retry handler installed before the network
                // error view is shown.
                getStatusView().setButtonText("");
                setupErrorState();
                showNetworkError();
                resumePlayer();
            }
        }

        private void scheduleError(final Integer code, final String message, final boolean fromCache, final PageRequest page) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    showError(code, message, fromCache, page);
                }
            };
        }

        private void showError(Integer code, String message, boolean fromCache, PageRequest page) {
            if (!isHostDestroyed()) {
                getStatusView().setButtonText("");
                // The server message is shown only when there is a code and a non-empty message;
                // onFail(5, "") falls back to the R.string.bf text.
                if (code != null && !TextUtils.isEmpty(message)) {
                    getStatusView().setErrorText(message);
                } else {
                    getStatusView().setErrorText(getHostContext().getString(R.string.bf));
                }
              setupErrorState();
                // onLoadFail runs after the error text and the retry handler are set, and inline
                // playback then resumes if the page is visible.
                onLoadFail(fromCache, code, message);
                resumePlayer();
            }
        }
    }
}
