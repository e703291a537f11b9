/*
 * Fans each player event out to a list of modules. Every PlayerCallback method implemented here
 * loops over the registered callbacks in the order they were added and calls the same method with
 * the same arguments. Because the manager is itself a PlayerCallback, it can stand wherever one
 * module is expected. addModule, bindView and bindData are shorthands for addCallback,
 * onViewCreated and bindOpus.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayerModuleManager implements PlayerCallback{
    /**
     * Modules are only ever added, so each one stays for the life of the manager. A module added
     * twice receives every event twice.
     */
    protected List<PlayerCallback> callbacks = new ArrayList<>();

    public void addCallback(PlayerCallback callback){
        // Null is dropped here, so the loops never meet a null entry.
        if(callback == null) return;
        callbacks.add(callback);
    }

    @Override
    public void onPause() {
        // If one module throws, the loop stops and the modules after it miss the event.
        for (ActivityEvent activityEvent : callbacks) {
            activityEvent.onPause();
        }
    }

    @Override
    public void onResume() {
        for (PlayerCallback callback : callbacks) {
            callback.onResume();
        }
    }

    @Override
    public void onStop() {
        for (PlayerCallback callback : callbacks) {
            callback.onStop();
        }
    }

    @Override
    public void onStart() {
        for (PlayerCallback callback : callbacks) {
            callback.onStart();
        }
    }

    @Override
    public void onDestroy() {
        for (PlayerCallback callback : callbacks) {
            callback.onDestroy();
        }
    }

    @Override
    public void onCreate() {
        for (PlayerCallback callback : callbacks) {
            callback.onCreate();
        }
    }

    @Override
    public void onViewCreated(View rootView) {
        for (PlayerCallback callback : callbacks) {
            callback.onViewCreated(rootView);
        }
    }

    /**
     * Left empty, so modules receive no hidden-change call through the manager.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onStateChanged(int state) {
        for (PlayerCallback callback : callbacks) {
            callback.onStateChanged(state);
        }
    }

    @Override
    public void onShow() {
        for (PlayerCallback callback : callbacks) {
            callback.onShow();
        }
    }

    @Override
    public void bindOpus(OpusInfo opusInfo, boolean coverAutoShow,boolean bindData) {
        for (PlayerCallback callback : callbacks) {
            callback.bindOpus(opusInfo,coverAutoShow,bindData);
        }
    }

    @Override
    public void setPlaying(boolean playing, boolean manual) {
        for (PlayerCallback callback : callbacks) {
            callback.setPlaying(playing, manual);
        }

    }

    @Override
    public void setControlsVisible(boolean visible) {
        for (PlayerCallback callback : callbacks) {
            callback.setControlsVisible(visible);
        }
    }

    @Override
    public void onRefresh() {
        for (PlayerCallback callback : callbacks) {
            callback.onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlayerCallback callback : callbacks) {
            callback.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onStatusCode(int code) {
        for (PlayerCallback callback : callbacks) {
            callback.onStatusCode(code);
        }
    }

    @Override
    public void onBackPressed() {
        for (PlayerCallback callback : callbacks) {
            callback.onBackPressed();
        }
    }

    public void addModule(PlayerCallback module) {
        addCallback(module);
    }

    public void bindView(View rootView) {
        // Modules see the root view in insertion order, so an earlier module's bindViews runs
        // before a later one's.
        onViewCreated(rootView);
    }

    /**
     * fullScreen goes into bindOpus's coverAutoShow slot and isInit into its third flag, both
     * unchanged.
     */
    public void bindData(OpusInfo opusInfo, boolean fullScreen, boolean isInit) {
        bindOpus(opusInfo, fullScreen, isInit);
    }

    @Override
    public void setVisibleToUser(boolean visible, boolean fullScreen) {
        for (PlayerCallback callback : callbacks) {
            callback.setVisibleToUser(visible, fullScreen);
        }
    }

    @Override
    public void setPageSelected(boolean selected) {
        for (PlayerCallback callback : callbacks) {
            callback.setPageSelected(selected);
        }
    }

    @Override
    public void onScrollPosition(int position) {
        for (PlayerCallback callback : callbacks) {
            callback.onScrollPosition(position);
        }
    }

    @Override
    public void onDestroyView() {
        for (PlayerCallback callback : callbacks) {
            callback.onDestroyView();
        }
    }
}
