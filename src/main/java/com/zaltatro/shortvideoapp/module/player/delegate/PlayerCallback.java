/*
 * Declares the events a player page module receives. Opus binding, play state, control visibility,
 * status codes, refresh and activity results must be handled by every implementer. The page events
 * below come with empty defaults.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * 播放页面模块的回调接口
 */
 public interface PlayerCallback extends ActivityEvent {
     /**
      * The third flag is named log in BasePlayerPage and bindData in PlayerModuleManager. Both
      * hand it on unchanged.
      */
     void bindOpus(OpusInfo opusInfo,boolean coverAutoShow,boolean bindData);

     /**
      *
      * @param playing 是否制不播放
      * @param manual ,是否是人为
      */
     void setPlaying(boolean playing,boolean manual);

    void setControlsVisible(boolean visible);

    void onStatusCode(int code);

    void onRefresh();

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Page events the player fragment sends through its module manager; a module overrides those
     * it needs.
     */
    default void onCreate() {
    }

    default void onViewCreated(View rootView) {
    }

    default void onStateChanged(int state) {
    }

    default void onShow() {
    }

    default void setVisibleToUser(boolean visible, boolean fullScreen) {
    }

    default void setPageSelected(boolean selected) {
    }

    default void onScrollPosition(int position) {
    }

    default void onDestroyView() {
    }

    @Override
    default void setView(View view) {
    }

    @Override
    default void detach() {
    }

    /**
     * Defaults to false, so an implementer that doesn't override it never reports itself hidden.
     */
    @Override
    default boolean isHidden() {
        return false;
    }

    @Override
    default void onTrimMemory(int level) {
    }
}
