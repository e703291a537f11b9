/*
 * Handles numbered host events for the player pager, reloading or extending the playlist and
 * steering PlayerPagerView. A reload goes through loadOpus, then an optional single-opus request,
 * then loadOpusList through OpusListLoader; an append goes through loadMoreOpus. Both set the
 * store's busy flag and fire event 116 at the start, then clear the flag and fire 117 or show the
 * reload hint when the loader calls back. The pager reports back through selectPage,
 * onPageScrolled and onPageScrollStateChanged, which update the store's index, log browse
 * statistics and start appends near the end of the list. Event 1 does nothing until onViewCreated
 * has run.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.homepage.home.fragments.RecommendFragment;
import com.zaltatro.shortvideoapp.module.player.helper.OpusListLoader;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the vertical player pager: translates host events into pager view updates and
 * drives playlist loading through the opus loader, with the playlist store's busy flag
 * guarding against overlapping requests.
 */
public class PlayerPresenter extends BasePresenter implements PlayerContract.PagerPresenter {

    private PlayerContract.PagerView pagerView ;

    /**
     * Number of consecutive loadMoreOpus retries so far; it goes back to 0 only when an append
     * succeeds with a non-null list.
     */
    private int retryCount;
    private PlaylistStore playerState;
    private OpusListLoader opusLoader;

    private Context context ;

    /**
     * Counts scroll callbacks that settle on a page during one drag. The value -1 marks that the
     * end-of-list message was already shown, and any non-dragging state resets it to 0.
     */
    private int moveCount = 0;

    /**
     * Resets the OpusPlaylist singleton and builds the view binder, which fetches the store
     * itself; the loader shares the store fetched here.
     */
    public PlayerPresenter(Host host) {
        super(host);
        OpusPlaylist.getInstance().reset();
        pagerView = new PlayerPagerView(host, this);
        context = host.getActivity().getApplicationContext();
        playerState = host.getService(PlaylistStore.class);
        opusLoader = new OpusListLoader(playerState);
    }

    @Override
    public void onViewCreated(View view) {
        pagerView.onViewCreated(view);
        // Event 1 is skipped until this flag is set, because it calls into views bound by
        // onViewCreated.
        viewAttached = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        OpusPlaylist.getInstance().reset();
    }

    @Override
    public void onEvent(int event, Bundle params) {
        switch (event) {
            case 1:
                if (!viewAttached) {
                    break;
                }
                final boolean pageSelected = params.getBoolean("extra_key_boolean");

                // At the last item, or with an empty list, the whole list is reloaded instead of
                // setting the current page's selection.
                if (isAtLastOpus()) {
                    onPageReset();
                } else {
                    pagerView.setPageSelected(pageSelected);
                }
                break;
            // Event 107: when the store is not loading, the whole list reloads. Otherwise the
            // pager jumps to the store's current index, starts an append when that index is the
            // last item (count 8, index 7), and switches to the content background.
            case 107: {
                PlaylistStore playlist = host.getService(PlaylistStore.class);
                if (!playlist.isLoading()) {
                    onPageReset();
                } else {
                    int index = playlist.getCurrentIndex();
                    pagerView.setCurrentPage(index);

                    int count = playlist.getOpusList().size();
                    if (count == (index + 1)) {
                        loadMoreOpus();
                    }

                    pagerView.setContentBackground();
                }
                break;
            }
            case 115: {
                boolean remove = params.getBoolean("extra_key_boolean");
                pagerView.skipCurrentOpus(remove);
                break;
            }
            // Event 118 sets loop mode only when the selected index is one of the listed values,
            // auto play is off and isLoading is true; in every other case it returns at once.
            case 118: {
                int startIndex = playerState.getSelectedIndex();
                if (!(startIndex == 101 ||
                        startIndex == 115 ||
                        startIndex == 124 ||
                        startIndex == 116 ||
                        startIndex == 103 ||
                        startIndex == 104 ||
                        startIndex == 117 ||
                        startIndex == 130 ||
                        startIndex == 118)
                        ||
                        playerState.isAutoPlay() || !playerState.isLoading()) {
                    return;
                }

                boolean enabled = params.getBoolean("extra_key_boolean");
                pagerView.setLoopMode(enabled);
                break;
            }
            case 2000:
                // A refresh without a network shows a toast and leaves the current list and the
                // busy flag as they are.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    NetworkUtil.showNoNetworkToast();
                    return;
                }
                onPageReset();
                break;
            // Event 108 jumps to the given page and syncs the OpusPlaylist singleton through
            // setCurrentPage.
            case 108:
                int position = params.getInt("extra_key_int");
                pagerView.setCurrentPage(position);
                break;
            // Event 502 reloads with the spinner when the selected name is RecommendFragment's
            // class name, or otherwise when the selected index is 101.
            case 502: {
                String selected = params.getString("extra_key_string");

                if (RecommendFragment.class.getName().equals(selected)) {
                    pagerView.setLoading(true);
                    onPageReset();
                } else if (playerState.getSelectedIndex() == 101) {
                    pagerView.setLoading(true);
                    onPageReset();
                }
                break;
            }
            // Event 7 forwards the scroll value to nearby pages, then reloads the list starting
            // from the store's current opus, which loadOpus fetches and places first.
            case 7:
                int scrollPosition = params.getInt("extra_key_int");
                pagerView.dispatchScrollPosition(scrollPosition);
                pagerView.setLoading(true);
                loadOpus(playerState.getCurrentOpus());
                break;
            case 106:
                final boolean visible = params.getBoolean("extra_key_boolean");
                pagerView.setCurrentPageVisible(visible);
                break;
        }
    }

    /**
     * Example: while loading, with 10 items at index 9, it returns true; when not loading it is
     * true only for an empty list, whatever the index.
     */
    private boolean isAtLastOpus() {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        int index = playlist.getCurrentIndex();
        //加载状态时，判断是否当前播放的集合到达最后一个opus集合，非加载状态时，判断是否当前列表为空
        if (playlist.isLoading()) {//加载状态
            int count = playlist.getOpusList().size();
            if (count == (index + 1)) {
                return true;
            }
        } else {//非加载状态
            if (playlist.getOpusList().isEmpty()) {
                return true;
            }
        }
        return false;

    }

    /**
     * Play statistics are logged only when the position differs from the stored index, so
     * reselecting the same page logs nothing. The new index is stored before event 103 fires, so
     * listeners read the page just selected.
     */
    @Override
    public void selectPage(int position) {

        PlaylistStore playlist = host.getService(PlaylistStore.class);
        if (playlist.getCurrentIndex() != position) {
            reportPlayStats(position);
        }

        //计算滑动深度
        recordBrowseDepth(position);

        playlist.setCurrentIndex(position);
        host.onEvent(103, null);
    }

    //计算滑动深度
    private void recordBrowseDepth(int currentPage) {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        int lastIndex = playlist.getBrowseStartIndex();
        int overPageCount = playlist.getMaxBrowseDepth();
        int depth = Math.abs(currentPage - lastIndex);
        if (depth > overPageCount) {
            EventLogger.logEvent("dk_recommend_browse_depth", depth + "");
            playlist.setMaxBrowseDepth(depth);
        }
    }

    /**
     * Logs an enter event and a switch event for the opus at the position, using the store's
     * position value as the source; positions at or past the end of the list log nothing.
     */
    private void reportPlayStats(int position) {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        ArrayList<OpusInfo> opusList = playlist.getOpusList();
        String fromSrc = playlist.getPosition() + "";
        if (position < opusList.size()) {
            OpusInfo opusInfo = opusList.get(position);
            String opusId = opusInfo.getId();
            EventLogger.logEvent("dk_video_play_enter", opusId, fromSrc, OpusReportParams.buildFromOpus(opusInfo));
            EventLogger.logEvent("dk_video_play_switch", opusId, fromSrc, OpusReportParams.buildFromOpus(opusInfo));
        }
    }

    /**
     * State 1 is ViewPager's dragging state and 0 its idle state. At the start of a drag the soft
     * keyboard closes and an append may start; any other state clears moveCount.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == 1) {
            DeviceUtils.hideSoftInput(host.getActivity(), pagerView.getViewPager());
        } else {
            moveCount = 0;
        }
        if (state == 1) {
            PlaylistStore playlist = host.getService(PlaylistStore.class);
            if (playlist == null) return;
            int index = playlist.getCurrentIndex();
            ArrayList<OpusInfo> list = playlist.getOpusList();
            if (list != null) {
                int count = list.size();

                boolean load = false;

                // Up to 30 items, the append starts once index + 1 reaches two thirds of the count
                // in integer math: count 30 gives 20, so it starts from index 19. Above 30 items
                // the threshold is count - 15, because 30 / 2 binds first: with count 40 it loads
                // once the index passes 25.
                if (count <= 30) {
                    load = index + 1 >= count * 2 / 3;
                } else {
                    int value = count - 30 / 2;
                    load = index > value;
                }

                if (load) {
                    loadMoreOpus();
                }
            }
        }

        // Both image pipelines stay paused while the pager is dragging or settling and resume only
        // at idle.
        if (state == 0) {
            Fresco.getImagePipeline().resume();
            AppManager.getImageLoader().resume();
        } else {
            Fresco.getImagePipeline().pause();
            AppManager.getImageLoader().pause();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        FxLog.debug("onPageScrolled", "position ,positionOffset ,positionOffsetPixels, moveCount=" + position + "," + positionOffset + "," + positionOffsetPixels + "," + moveCount);

        // After the end-of-list message has shown, further callbacks are ignored until a state
        // change resets moveCount.
        if (moveCount == -1) {
            return;
        }

        // More than four settled callbacks with no next item in the store show the loader's empty
        // message once, if it has one, and stop the counting.
        if (moveCount > 4) {
            PlaylistStore playerState = this.playerState;
            if (playerState != null && !playerState.hasNext()) {
                moveCount = -1;
                String emptyMessage = this.opusLoader.getEmptyMessage();
                if (!TextUtils.isEmpty(emptyMessage)) {
                    ToastUtils.showToast(getActivity(), emptyMessage);
                }
                return;
            }
        }

        // counts scroll callbacks that settle exactly on a page
        if (positionOffset == 0 && positionOffsetPixels == 0) {
            moveCount++;
        }
    }

    /**
     * Each call creates a new fragment; the page index travels in its arguments under
     * video.fragment.index.
     */
    @Override
    public Fragment getPageFragment(int position) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setHost(host);

        Bundle extra = new Bundle();
        extra.putInt("video.fragment.index", position);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onPageReset() {
        loadOpus(null);
    }

    /**
     * With an opus given, its details are fetched first and placed at the front of the reloaded
     * list; a response with null data loads the list without it. The reload hint hides and event
     * 116 fires before any request.
     */
    public void loadOpus(OpusInfo opusInfo) {

        // The busy flag works as a lock here: while set, further load calls return
        // immediately.
        if (playerState == null || playerState.isBusy()) return;

        playerState.setBusy(true);
        host.onEvent(116, null);
        pagerView.setReloadVisible(false);

        // A fresh load resets the index that browse-depth tracking measures against.
        playerState.setBrowseStartIndex(0);
        if (opusInfo != null) {
            ServiceLocator.getInstance().requestOpusInfo(opusInfo.id).enqueue(new ResponseCallback<BaseResponse<OpusInfo>>() {

                @Override
                public void onSuccess(BaseResponse<OpusInfo> response) {
                    OpusInfo info = response.data;
                    loadOpusList(info);
                }

                @Override
                public void showError(int code, String message) {
                    playerState.setBusy(false);
                    //如果列表为空,显示重新加载界面
                    if (playerState.getOpusList() == null || playerState.getOpusList().size() == 0) {
                        pagerView.setReloadVisible(true);
                    } else {
                        host.onEvent(117, null);
                    }
                }

            });
        } else {
            loadOpusList(null);
        }
    }

    /**
     * When firstOpus is set, the loader's list must accept an insert at index 0. The store
     * replaces its list (second argument true here, against false for appends), the pages rebuild
     * at 0 and the index resets before busy clears and event 117 fires.
     */
    private void loadOpusList(final OpusInfo firstOpus) {
        opusLoader.load(new PlayerCallback() {

            @Override
            public void onLoaded(List<OpusInfo> list) {
                if (firstOpus != null) {
                    list.add(0, firstOpus);//添加指定的opus到列表中
                }
                playerState.updateOpusList(list, true);
                pagerView.reloadPages(0);
                playerState.setCurrentIndex(0);
                playerState.setBusy(false);
                host.onEvent(117, null);
            }

            // Failure and finish both clear busy, then show the reload hint for an empty list or
            // fire 117 otherwise.
            @Override
            public void onFailed(Integer errorCode, String errorMessage) {
                playerState.setBusy(false);

                //如果列表为空,显示重新加载界面
                if (playerState.getOpusList() == null || playerState.getOpusList().size() == 0) {
                    pagerView.setReloadVisible(true);
                } else {
                    host.onEvent(117, null);
                }
            }

            @Override
            public void onFinished() {
                playerState.setBusy(false);
                //如果列表为空,显示重新加载界面
                if (playerState.getOpusList() == null || playerState.getOpusList().size() == 0) {
                    pagerView.setReloadVisible(true);
                } else {
                    host.onEvent(117, null);
                }
            }
        },
                true);
    }


    /**
     * Appends the next page. It runs only with a network, an existing playlist and auto play on,
     * and never while another load holds the busy flag.
     */
    private void loadMoreOpus() {
        final PlaylistStore playlist = host.getService(PlaylistStore.class);

        boolean connected = NetworkUtil.isNetworkAvailable(context);
        if (!connected || playlist == null) return;
        if (!playlist.isAutoPlay()) return;
        // don't execute multiple network requests at a time
        if (playlist.isBusy()) return;
        playlist.setBusy(true);
        host.onEvent(116, null);

        // Each callback clears busy before anything else, so the retry in onFailed can pass the
        // busy check.
        opusLoader.loadMore(new PlayerCallback() {

            @Override
            public void onLoaded(List<OpusInfo> opusInfo) {
                if (opusInfo != null) {
                    playlist.updateOpusList(opusInfo, false);
                    pagerView.notifyDataSetChanged();
                    retryCount = 0;
                }
                playlist.setBusy(false);
                host.onEvent(117, null);
            }

            @Override
            public void onFailed(Integer errorCode, String errorMessage) {
                playlist.setBusy(false);

                // Retries while the selected index is not 129 and fewer than 3 retries have run.
                // Four failures in a row give retries 1 to 3, and the fourth failure fires 117
                // instead.
                if (hasMorePages() && retryCount < 3) {//最多重试3次
                    retryCount++;
                    loadMoreOpus();
                } else {
                    host.onEvent(117, null);
                }
            }

            @Override
            public void onFinished() {
                playlist.setBusy(false);
                host.onEvent(117, null);
            }
        });
    }

    /**
     * No further pages are assumed when the store is missing or the selected index is 129.
     */
    private boolean hasMorePages() {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        if (playlist == null) return false;
        return playlist.getSelectedIndex() != 129;
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        pagerView.setOverlayVisible(enabled);
    }

    /**
     * Loader results come back through one of these three methods; every implementation in this
     * class clears the busy flag in each of them.
     */
    public interface PlayerCallback {

        void onFinished();

        void onFailed(Integer errorCode, String errorMessage);

        void onLoaded(List<OpusInfo> opusInfo);

    }

}
