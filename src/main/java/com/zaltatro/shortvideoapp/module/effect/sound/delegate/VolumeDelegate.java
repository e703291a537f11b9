/*
 * Dialog with two seek bars that set the volume of tracks 0 and 1 through the record presenter.
 * createContentView loads both values from the presenter, and show() resyncs them. Every progress
 * change updates a percentage label and forwards the raw progress and the fromUser flag to
 * presenter.setTrackVolume.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogDelegate;

/**
 * Dialog委托
 */
public class VolumeDelegate extends DialogDelegate<RecordActivityContract.RecordActivityPresenter> implements SeekBar.OnSeekBarChangeListener {

    private SeekBar firstSeekBar, secondSeekBar;
    private TextView firstValueText, secondValueText;

    public VolumeDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View root = View.inflate(getContext(), R.layout.sk, null);
        firstSeekBar = (SeekBar) root.findViewById(R.id.uv);
        secondSeekBar = (SeekBar) root.findViewById(R.id.t4);

        firstValueText = (TextView) root.findViewById(R.id.uu);
        secondValueText = (TextView) root.findViewById(R.id.t3);

        // The max is set before the progress, so a stored volume above ProgressBar's default max
        // of 100 is not clamped.
        firstSeekBar.setMax(presenter.getDefaultVolume());
        secondSeekBar.setMax(presenter.getDefaultVolume());

        secondSeekBar.setProgress(presenter.getTrackVolume(1));
        firstSeekBar.setProgress(presenter.getTrackVolume(0));
        // The listeners are attached only after these calls, so the setProgress calls above fire
        // no callback. These manual calls fill the labels and pass fromUser as false to the
        // presenter.
        onProgressChanged(secondSeekBar, secondSeekBar.getProgress(), false);
        onProgressChanged(firstSeekBar, firstSeekBar.getProgress(), false);

        firstSeekBar.setOnSeekBarChangeListener(this);
        secondSeekBar.setOnSeekBarChangeListener(this);

        return root;
    }

    @Override
    public void show() {
        // The seek bars stay null until createContentView runs, so an earlier show only reaches
        // super.show. Once the listeners are attached, a setProgress that changes the value goes
        // through onProgressChanged, refreshing the label and the presenter.
        if (secondSeekBar != null && presenter != null) {
            secondSeekBar.setProgress(presenter.getTrackVolume(1));
            firstSeekBar.setProgress(presenter.getTrackVolume(0));
        }
        super.show();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows a percentage of the max rather than the raw progress: a max of 200 and
        // progress of 150 give 75%. With a max of 0, 0f/0f is NaN and Math.round returns 0.
        int volume = Math.round(progress * 100f / seekBar.getMax());
        if (seekBar == firstSeekBar) {
            firstValueText.setText(volume + "%");
            presenter.setTrackVolume(0, progress, fromUser);
        } else if (seekBar == secondSeekBar) {
            secondValueText.setText(volume + "%");
            presenter.setTrackVolume(1, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
