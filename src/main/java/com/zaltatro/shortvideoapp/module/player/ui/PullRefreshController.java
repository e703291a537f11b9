/*
 * Wraps DkPullToRefreshLayout for the refresh presenter. In normal mode a pull-down calls the
 * listener and schedules the spinner to stop after 1000 ms, whatever the load's outcome, and
 * cancelRefresh removes that pending stop.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.widget.DkPullToRefreshLayout;
import com.zaltatro.shortvideoapp.common.host.Host;

/**
 * Wraps the pull-to-refresh layout. Calls made before onViewCreated are ignored, except
 * setSinglePlayer, which is stored and applied once the layout exists.
 */
public class PullRefreshController implements PlayerContract.PlayerRefreshView {

    private PlayerContract.PlayerRefreshCallback listener;
    private DkPullToRefreshLayout refreshLayout;
    private Host host;

    /**
     * In single-player mode a pull-down triggers nothing.
     */
    private boolean singlePlayer;

    public PullRefreshController(PlayerContract.PlayerRefreshCallback listener, Host host) {
        this.listener = listener;
        this.host = host;
    }

    /**
     * A single shared Runnable, so removeCallbacks in cancelRefresh matches the one posted by
     * onRefresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            stopRefreshing();
        }
    };

    @Override
    public void onViewCreated(View root) {
        refreshLayout = (DkPullToRefreshLayout) root.findViewById(R.id.b4o);
        refreshLayout.setOnRefreshListener(new DkPullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!singlePlayer) {
                    listener.onRefresh();
                    refreshLayout.postDelayed(refreshRunnable, 1000);
                }
            }

            // Releasing a pull-up does nothing here.
            @Override
            public void onPullUpReleased() {
            }
        });
        refreshLayout.setSinglePlayer(singlePlayer);
        refreshLayout.requestLayout();
    }


    @Override
    public void setSinglePlayer(boolean enabled) {
        singlePlayer = enabled;
        if(refreshLayout != null) {
            refreshLayout.setSinglePlayer(enabled);
            refreshLayout.requestLayout();
        }
    }

    /**
     * Ends the spinner without removing a pending Runnable; the delayed stop runs this.
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void cancelRefresh() {
        if (refreshLayout != null) {
            refreshLayout.removeCallbacks(refreshRunnable);
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void setCanRefreshTop(boolean canRefresh) {
        if (refreshLayout != null) {
            refreshLayout.setCanRefreshTop(canRefresh);
        }
    }

    @Override
    public void setCanRefreshBottom(boolean hasMore) {
        if (refreshLayout != null) {
            refreshLayout.setCanRefreshBottom(hasMore);
        }
    }

    @Override
    public void resetPosition() {
        if (refreshLayout != null) {
            refreshLayout.resetPosition();
        }
    }

    @Override
    public void setLoadingText(String mesage) {
        if (refreshLayout != null) {
            refreshLayout.setLoadingText(mesage);
        }
    }

}
