/*
 * Contract for the video edit screen, which is also a Validator, lifecycle-aware and a progress
 * listener for FrameEditorView. It binds a player view and seek bar, starts and pauses playback,
 * and lets an effect be held while pressed and removed afterwards. It exposes the activity, effect
 * list, effect provider and record session, plus save, back, back-key and restart actions.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.widget.SeekBar;

import com.zaltatro.fanxing.shortvideo.async.Validator;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

public interface EditView extends Validator, LifecycleAware, FrameEditorView.ProgressListener {
    void setPlayerView(EditPlayerView editPlayerView);

    void setSeekBar(SeekBar seekBar);

    /**
     * With resetEffect the effect of the current position is applied again as play starts.
     */
    void startPlay(boolean resetEffect);

    void pausePlay();

    boolean isPlaying();

    Activity getActivity();

    List<EffectParam> getEffectList();

    EffectProvider getEffectProvider();

    RecordSession getSession();

    boolean hasEffects();

    /**
     * An effect is held from onEffectPressed until onEffectReleased.
     */
    void onEffectPressed(int effectType);

    void onEffectReleased();

    boolean isEffectPressed();

    void removeEffect();

    void save();

    void onBack();

    void onBackKey();

    void onRestart();
}
