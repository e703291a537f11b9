/*
 * Keeps the pull-to-refresh layout in step with the playlist store by reacting to host events 116,
 * 117 and 103, and turns a pull-down into event 2000, which PlayerPresenter handles as a reload.
 * When the store is not loading, the top pull is enabled only at index 0. The bottom pull is
 * enabled only while a load is busy on the last item, and it is disabled again when the load ends.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;

/**
 * fires pull-to-refresh event to trigger loading new opus list and controls the loading status
 */
public class PlayerRefreshPresenter extends BasePresenter implements PlayerContract.PlayerRefreshCallback {

    private PlayerContract.PlayerRefreshView pullRefresh;

    public PlayerRefreshPresenter(Host host) {
        super(host);
        pullRefresh = new PullRefreshController(this, host);
    }

    /**
     * When the store's isLoading is true, the layout runs in single-player mode, where a pull-down
     * triggers nothing, and the top state is left untouched.
     */
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        if (playlist.isLoading()) {
            pullRefresh.setSinglePlayer(true);
            pullRefresh.onViewCreated(view);
            return;
        }

        pullRefresh.setSinglePlayer(false);
        pullRefresh.onViewCreated(view);
        refreshBottomState();
    }

    //更新下来刷新的状态
    @Override
    public void onEvent(int event, Bundle params) {
        super.onEvent(event, params);
        switch (event) {
            // 117 follows the end of a load, 116 its start, and 103 a page selection.
            case 117:
                finishLoad();
                refreshBottomState();
                break;
            case 116:
                refreshTopState();
                break;
            case 103:
                refreshBottomState();
                refreshTopState();
                break;
        }
    }

    private void refreshBottomState() {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        if(playlist == null) return;
        if (!playlist.isLoading()) {
            pullRefresh.setCanRefreshTop(playlist.getCurrentIndex() == 0);
        }
    }

    //更新上拉刷新的状态
    private void refreshTopState() {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        if (playlist == null) return;

        // Example with 10 items: busy at index 9 enables the bottom pull with the loading text. At
        // index 9 with auto play off and not busy, event 118 requests loop mode. Any other case
        // finishes the load.
        if (playlist.isBusy() && (playlist.getCurrentIndex() == (playlist.getOpusCount() - 1))) {
            pullRefresh.setCanRefreshBottom(true);
            pullRefresh.setLoadingText(getActivity().getResources().getString(R.string.ag3));
        }
        else if (!playlist.isAutoPlay() && (playlist.getCurrentIndex() == (playlist.getOpusCount() - 1))) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_boolean",true);
            host.onEvent(118,bundle);
        }
        else {
            finishLoad();
        }
    }

    /**
     * Sends the same loop-mode request as refreshTopState under the same condition, then always
     * disables the bottom pull and resets the layout position.
     */
    private void finishLoad() {
        PlaylistStore playlist = host.getService(PlaylistStore.class);
        if (playlist == null) return;
        if (!playlist.isAutoPlay() && (playlist.getCurrentIndex() == (playlist.getOpusCount() - 1))) { //刷新到最后一个,并且不会默认自动播放下一个视频

            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_boolean",true);
            host.onEvent(118,bundle);
        }
        pullRefresh.setCanRefreshBottom(false);
        pullRefresh.resetPosition();
    }

    @Override
    public void onRefresh() {
        host.onEvent(2000, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        pullRefresh.cancelRefresh();
    }

    /**
     * onPause and onDestroy both drop any pending delayed stop and end the spinner.
     */
    @Override
    public void onDestroy() {
        pullRefresh.cancelRefresh();
        super.onDestroy();
    }
}
