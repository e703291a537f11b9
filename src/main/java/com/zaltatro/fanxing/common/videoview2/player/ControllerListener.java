/*
 * Combines every VideoPlayer listener type into one interface, so a single object can be passed to
 * each add method and receive every event.
 */
package com.zaltatro.fanxing.common.videoview2.player;

import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.BufferingListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.CompletionListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.ErrorListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.InfoListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.OpenListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.PlaybackListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.PreparedListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.RetryListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.SeekListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.StartListener;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer.VideoSizeListener;

/**
 * Implementers supply ten callbacks: buffering, completion, error, retry, info, prepared,
 * seek-complete, start, open and video-size. PlaybackListener adds none. Each add method still has
 * to be called separately.
 */
public interface ControllerListener extends BufferingListener, CompletionListener, ErrorListener,
    RetryListener, InfoListener, PlaybackListener, PreparedListener, SeekListener, StartListener,
    OpenListener, VideoSizeListener {
}
