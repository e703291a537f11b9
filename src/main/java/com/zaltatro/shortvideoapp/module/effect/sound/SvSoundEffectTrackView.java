/*
 * A frame-editor panel for sound effects that pairs a SeekBar with an SvAudioTrackView, which
 * shows effect spans along the same timeline. initViews inflates the layout into this view and
 * fills the inherited progress-text, max-text and SeekBar fields. It also forwards SeekBar events
 * to progressListener and redraws the track on every progress change. setMaxProgressValue and
 * setEffectList pass their data on to the track, so the SeekBar range and the track's time scale
 * stay the same.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

public class SvSoundEffectTrackView extends FrameEditorView {

    private SvAudioTrackView trackView;

    public SvSoundEffectTrackView(Context context) {
        super(context);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SvSoundEffectTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.s8, this);
        progressText = (TextView) rootView.findViewById(R.id.b6b);
        maxText = (TextView) rootView.findViewById(R.id.b6_);
        trackView = (SvAudioTrackView) rootView.findViewById(R.id.a05);
        seekBar = (SeekBar) rootView.findViewById(R.id.a1t);
        // Each callback is passed on only when a listener is set; touch start and stop get no
        // other handling.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null)
                    progressListener.onProgressChanged(seekBar, progress, fromUser);
                // Runs even when no listener is set, so the track redraws whenever the SeekBar
                // moves, whether the user or code moved it.
                invalidateEffects();
            }
        });
        // Sets a default timeline of 15000 units; this call needs trackView, which is assigned
        // above.
        setMaxProgressValue(15 * 1000);
    }

    public void setTrackEnable(boolean enable) {
        if (seekBar != null) {
            seekBar.setEnabled(enable);
        }
    }

    @Override
    public void setEffectList(List<EffectParam> effect) {
        // Only stores the list; the track is redrawn on the next invalidateEffects call or
        // progress change.
        trackView.setParam(effect);
    }

    @Override
    public void invalidateEffects() {
        trackView.invalidate();
    }

    @Override
    public void setMaxProgressValue(long value) {
        super.setMaxProgressValue(value);
        trackView.setMaxValue(value);
    }
}
