/*
 * Combines a SeekBar, an effect track and two time labels inflated from one layout, and passes the
 * bar's callbacks on to an optional ProgressListener. Callers set the maximum through
 * setMaxProgressValue, which also sizes the effect track and writes the rounded total time. They
 * push the playback position through setProgress, which updates the bar and the current-time text
 * together. While the user holds the thumb its drawable is swapped, and it is swapped back on
 * release.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.math.BigDecimal;
import java.util.List;

/**
 * Seek bar with an effect track and text for the current and total time; callbacks go to
 * ProgressListener under the same names.
 */
public class FrameEditorView extends RelativeLayout {
    protected ProgressListener progressListener;
    protected TextView progressText;
    protected TextView maxText;
    protected SvEffectProgressView effectProgressView;
    protected SeekBar seekBar;

    public FrameEditorView(Context context) {
        this(context, null);
    }

    public FrameEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public FrameEditorView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context, attrs);
    }

    protected void initViews(Context context, AttributeSet attrs) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout to it, so the lookups below find
        // its children.
        View containerView = mLayoutInflater.inflate(R.layout.np, this);
        effectProgressView = containerView.findViewById(R.id.aoy);
        progressText = containerView.findViewById(R.id.aox);
        maxText = containerView.findViewById(R.id.aoz);
        seekBar = containerView.findViewById(R.id.ap0);



        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener may be null; events are dropped until one is set.
                if (progressListener != null) {
                    progressListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The thumb drawable changes while dragging and changes back in
                // onStopTrackingTouch.
                seekBar.setThumb(getResources().getDrawable(R.drawable.a2b));
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setThumb(getResources().getDrawable(R.drawable.a2c));
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }


    //获取seekBar
    public SeekBar getSeekBar(){
        return seekBar;
    }

    public void setEffectList(List<EffectParam> list) {
        effectProgressView.setParam(list);
    }


    public void setMaxProgressValue(long duration) {

        // Skips repeat updates by comparing against the bar's current int maximum.
        if (duration == getMaxProgress()) {
            return;
        }

        // The bar and the effect track share one maximum, so a progress value falls at the same
        // spot on both.
        seekBar.setMax((int) duration);
        if (effectProgressView != null) {
            effectProgressView.setMaxValue(duration);
        }

        // The total time label is rounded half up to whole seconds: 15499 becomes 15000 and 15500
        // becomes 16000.
        float x = duration / 1000f;
        BigDecimal b = new BigDecimal("" + x);
        float mul = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 1000;
        maxText.setText(TimeUtils.formatTime((long) mul, false));

    }

    public void setOnProgressChangedListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public final int getMaxProgress() {
        return seekBar.getMax();
    }



    public void invalidateEffects() {
        effectProgressView.invalidate();
    }

    public void setProgress(int progress) {
        // setProgress on the bar also fires onProgressChanged with fromUser false, so listeners
        // see moves made in code too.
        seekBar.setProgress(progress);


        progressText.setText(TimeUtils.formatTime(progress, false));
    }



    public interface ProgressListener {

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);

        void onStartTrackingTouch(SeekBar seekBar);
    }
}
