/*
 * The operations the edit screens use to drive the preview player: choose sources, control
 * playback, read position and size, register event listeners, lay out the video surface, mix audio
 * and reach the effect settings. Implementations decide threading and state handling; this type
 * only fixes the calls. Effect changes go through the EditEffectWrapper returned here rather than
 * through methods on the player itself.
 */
package com.zaltatro.shortvideo.media.api.player;

import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.util.List;

/**
 * The edit preview player as the edit screens drive it.
 */
public interface IEditPlayerView {
    /**
     * Four source overloads: one path or a list of SourceInfo pieces, each with or without a lyric
     * file path.
     */
    void setDataSource(String path);

    void setDataSource(List<SourceInfo> videoSourceInfoList);

    void setDataSource(String path, String lyricFilePath);

    void setDataSource(List<SourceInfo> videoSourceInfoList, String lyricFilePath);

    void start();

    void pause();

    /**
     * Position in milliseconds, matching the int millisecond getters below.
     */
    void seekTo(int msec);

    void stop();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoRotation();

    int getCurrentPosition();

    int getCurrentVideoPosition();

    int getCurrentVideoIndex();

    int getDuration();

    int getCurrentState();

    void setUseMediacodecForVideo(boolean enabled);

    void setUseMediacodecForAudio(boolean enabled);

    void setOnPreparedListener(OnPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnRenderStartListener(OnRenderStartListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnSeekStartListener(OnSeekListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnSurfaceTextureUpdatedListener(OnSurfaceTextureUpdatedListener l);

    void setFitMode(int mode);

    /**
     * Takes both the view size and the video size so an implementation can fit one into the other
     * under the mode set by setFitMode.
     */
    void updateVideoLayout(int videoViewWidth, int videoViewHeight, int videoWidth, int videoHeight);

    void setSurfaceSize(int width, int height);

    void setVolume(int volume);

    /**
     * Read start and end positions are in milliseconds; the path passed here is the key later used
     * by setBackgroundAudioVolume.
     */
    void addBackgroundAudioPath(String audioSourcePath, long readStartPositionMS, long readEndPositionMS, boolean sync);

    void setBackgroundAudioVolume(String audioSourcePath, int volume);

    void setAudioMute(boolean mute);

    /**
     * Effect settings made on this wrapper are kept even before its GL manager exists and applied
     * once init hands one over.
     */
    EditEffectWrapper getEditEffectWrapper();

    void setPlaybackSpeed(float speed);
}
