package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.widget.SeekBar;

import com.zaltatro.fanxing.shortvideo.async.Validator;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

/**
 * Editor surface that validates input, reports progress from the frame editor and exposes
 * playback.
 */
public interface EditView extends Validator, ApmBean, FrameEditorView.ProgressListener {
    void seekTo(int i);

    void bindSeekBar(SeekBar seekBar);

    void setPlayerView(EditPlayerView editPlayerView);

    void setIsAutoPlay(boolean z);

    void play();

    Activity getActivity();

    List<EffectParam> getEffectParams();

    PlaybackController getPlaybackController();

    void pause();

    void stop();

    void refresh();

    boolean isPlaying();

    void replay();

    RecordSession getRecordSession();

    boolean isPrepared();

    boolean isEdited();
}
