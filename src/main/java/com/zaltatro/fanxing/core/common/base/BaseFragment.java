/*
 * Common fragment base. It records attach and view-availability state, reports resume and pause to
 * analytics unless shouldTrackPage returns false, and refreshes the red-dot manager when the
 * fragment is marked visible. EventBus int events are routed to dispatchFrameEvent, and non-zero
 * user-state error codes go to the overridable onUserUpdate.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.config.StatsBootstrap;
import com.zaltatro.fanxing.core.common.analytics.AnalyticsManager;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.fanxing.core.modul.user.model.UserStateEvent;
import com.zaltatro.shortvideo.common.base.AbsFragment;
import com.zaltatro.shortvideo.common.event.IntEvent;

public class BaseFragment extends AbsFragment {
    protected Toast toast;
    protected boolean viewAvailable;
    protected boolean attached;
    /**
     * Set in onAttach and left as is by onDetach; the attached flag tells whether it is current.
     */
    protected Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attached = true;
        this.hostActivity = activity;
        // Stats are initialised with the application context on every attach, as BaseActivity does
        // on create.
        StatsBootstrap.init(activity.getApplicationContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.attached = false;
    }

    @Override
    public void onEventMainThread(IntEvent event) {
        if (event == null) {
            return;
        }

        int what = event.code;
        dispatchFrameEvent(what);
    }

    @Override
    public void setVisible(boolean value) {
    }

    @Override
    public void onResume() {
        // The host activity is the analytics context. Returning false from shouldTrackPage
        // suppresses both the start and the stop call, so they stay paired.
        if (shouldTrackPage()) {
            AnalyticsManager.onStart(this.getActivity());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (shouldTrackPage()) {
            AnalyticsManager.onStop(this.getActivity());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any toast the fragment stored so it does not stay on screen after destroy.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewAvailable is true only between onViewCreated and onDestroyView, so it guards view
        // access.
        this.viewAvailable = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewAvailable = false;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The refresh runs on each call with true, not just the first, and only while
        // shouldRefreshOnVisible returns true, which is the default.
        if (isVisibleToUser && shouldRefreshOnVisible()) {
            refreshOnVisible();
        }
    }

    private void refreshOnVisible() {
        RedDotManager.getInstance().refresh();
    }


    public void onEventMainThread(UserStateEvent event) {
        // Events that arrive after the host is gone are dropped, and only non-zero error codes
        // reach onUserUpdate.
        if (isActivityGone()) {
            return;
        }

        if (event.errorCode != 0) {
            onUserUpdate(event.errorCode);
        }
    }


    public void onUserUpdate(int errorCode) {
    }

    public boolean shouldRefreshOnVisible() {
        return true;
    }

    public boolean shouldTrackPage() {
        return true;
    }

    /**
     * True once the fragment has no live activity, so callbacks arriving late touch no views.
     */
    public boolean isHostInvalid() {
        return getActivity() == null || getActivity().isFinishing() || isDetached();
    }
}
