package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;

import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * 播放页面模块的回调接口
 */
 public interface PlayerCallback extends ActivityEvent {
     /**
      * PlayerCommentModule reads fields of opusInfo directly, so callers must pass a non-null
      * opus.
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

    /**
     * Redeclared from ActivityEvent so the manager forwards it together with the player callbacks.
     */
    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
