/*
 * Drives the music trim panel used when no lyrics are shown. It inflates or reuses the clip area
 * and prepares the track's file path. When the player is ready, it seeks to the start, plays, and
 * sizes the ClipView to the track. Each ClipView scroll-state change turns the clip frame's pixel
 * position into a start and end in milliseconds. That range goes to the labels, to the base
 * class's onClipChanged and to any UGC ClipListener. A TimeLimitEvent from the event bus re-clamps
 * the allowed clip length.
 */
package com.zaltatro.shortvideoapp.module.cutmusic;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.widget.clip.ClipView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmusic.event.TimeLimitEvent;
import com.zaltatro.shortvideoapp.module.ugc.ClipListener;
import com.zaltatro.shortvideoapp.module.ugc.SeekListener;

import java.io.IOException;
import java.util.Locale;

public class CutMusicWithoutLyricDelegate extends CutMusicDelegate implements SeekListener {

    private ClipView clipView;
    private TextView startTimeText;
    private TextView selectedText;
    private ImageView playButton;

    /**
     * timeLimit comes from the latest TimeLimitEvent and stays null until one arrives.
     * maxDurationMs holds the last clamp result.
     */
    private SvRecordTimeLimit timeLimit;
    private long maxDurationMs;

    public CutMusicWithoutLyricDelegate(Activity activity, AudioEntity data, int mode) {
        super(activity, data, mode);
    }

    public CutMusicWithoutLyricDelegate(Activity activity, RecordSession session) {
        super(activity, session);
    }

    @Override
    public boolean isLyricMode() {
        return false;
    }

    @Override
    protected void inflateContent(View rootView) {
        // A ViewStub is removed from the hierarchy once inflated. On a later call the stub is
        // gone, so the already inflated container is looked up by its own id.
        ViewStub stub = rootView.findViewById(R.id.a5q);
        if (stub != null) {
            container = stub.inflate();
        } else {
            container = rootView.findViewById(R.id.a5p);
        }
        container.setVisibility(View.VISIBLE);

        clipView = container.findViewById(R.id.a4t);
        clipView.setNormalColor(R.color.rl);
        clipView.setNeedDrawProgress(true);

        startTimeText = container.findViewById(R.id.a1r);
        selectedText = container.findViewById(R.id.w2);

        playButton = container.findViewById(R.id.a2b);
        playButton.setOnClickListener(this);

        clipView.setOnScrollStateChangedListener(new ClipView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                FxLogger.log("SvCutMusicWithoutLyricDelegate", "onScrollStateChanged: " + scrollState);
                notifyClipChanged(scrollState);
            }
        });
    }

    @Override
    protected void setupContent() {
        loadAudio(data);
        setProgressListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setProgressListener(null);
        setClipListener(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        // seekToStart and startPlayback run before the clip view is set up, so playback begins at
        // once.
        seekToStart();
        startPlayback();
        setupClipView(mp);
    }

    @Override
    protected void onPlaybackChanged() {
        if (playButton != null) {
            playButton.setImageResource(isPlaying() ?
                    R.drawable.zp : R.drawable.x6);
        }
    }

    private void loadAudio(AudioEntity data) {
        if (data != null) {
            try {
                prepareSource(this.data.path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupClipView(MediaPlayer mp) {
        clipView.post(new Runnable() {
            @Override
            public void run() {
                int duration = mp.getDuration();
                int maxDuration;
                // In mode 4 border clipping is turned off and the length is fixed to
                // getMinDurationMs. Other modes allow up to the whole track, subject to the clamp.
                if (mode == 4) {
                    clipView.setEnableBoardClip(false);
                    maxDuration = getMinDurationMs();
                } else {
                    maxDuration = duration;
                }
                if (getData() != null) {
                    // The track length is stored on the data so onEventMainThread can re-clamp
                    // later without the MediaPlayer.
                    getData().playDurationMs = duration;
                }
                clipView.setVideoDuration(duration);
                clipView.setMaxDuration((int) clampMaxDuration(maxDuration));
                clipView.setStartMs(data.start);
                FxLogger.log("SvCutMusicWithoutLyricDelegate", "totalWith: " + clipView.getScaleCounts()*clipView.getScaleWidth());
                // The first range is reported 100 ms later, after the clip view has been given
                // duration, max and start.
                clipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyClipChanged(0);
                    }
                }, 100);
            }
        });
    }

    private long clampMaxDuration(long duration) {
        // The limit comes from timeLimit when one has arrived, otherwise from getMinDurationMs,
        // and is never below 15000 ms. Example: a limit of 10000 is raised to 15000. A 30000 ms
        // track then yields 15000, and a 12000 ms track yields 12000.
        maxDurationMs = timeLimit != null ? timeLimit.getMaxMs() : getMinDurationMs();
        if (maxDurationMs < 15000L) {
            maxDurationMs = 15000L;
        }
        return duration < maxDurationMs ? duration : maxDurationMs;
    }

    private void notifyClipChanged(int scrollState) {
        // 当前裁剪时长，单位秒
        float mClippedDuration = clipView.getClippingDuration();
        FxLogger.log("SvCutMusicWithoutLyricDelegate", "onScrollStateChanged: mClippedDuration=" + mClippedDuration);
        // 裁剪框左边缘对应的毫秒数
        float startMillis = (0 + clipView.getStartPosition())
                * clipView.getScaleDuration() * 1000
                / clipView.getScaleWidth();
        FxLogger.log("zgq", "mClippingView.getStartPosition() = " + clipView.getStartPosition() + "  mClippingView.getScaleDuration() = " + clipView.getScaleDuration());
        // 当前选择区间的开始时间
        int milliStart = Math.round(startMillis);
        // 当前选择区间的结束时间
        int milliEnd = Math.round(milliStart + mClippedDuration * 1000);
        updateSelectedText(mClippedDuration);
        updateTimeTips(milliStart, milliEnd);
        onClipChanged(milliStart, milliEnd, milliEnd - milliStart, scrollState);
        ClipListener callback = getUgcCallback();
        if (callback != null) {
            callback.onClipChanged(milliStart, milliEnd, milliEnd - milliStart, scrollState);
        }
    }

    private void updateSelectedText(float mClippedDuration) {
        // Shows one decimal place in the default locale, so 12.34 seconds appears as 12.3.
        String text = String.format(
                Locale.getDefault(),
                "已选择%.1f秒",
                mClippedDuration);
        selectedText.setText(text);
    }

    private void updateTimeTips(int milliStart, int milliEnd) {
        // The inherited startPosition and endPosition fields are updated here, so the base class
        // sees the range last reported.
        startPosition = milliStart;
        endPosition = milliEnd;
        FxLogger.log("zgq", "updateTimeTips mStartMs = " + startPosition + " mEndMs = " + endPosition);
        String start = TimeUtils.formatTime(startPosition, false);
        String end = TimeUtils.formatTime(endPosition, false);
        String text = String.format(
                Locale.getDefault(),
                "%s开始 - %s结束",
                start,
                end);
        startTimeText.setText(text);
    }

    @Override
    public void onSpeedChanged(float speed) {
        if (clipView != null) {
            clipView.setProgress(speed);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.a2b) {
            togglePlayback();
        }
    }

    /**
     * Called on the main thread by the event bus; re-clamps against the stored track duration (or
     * getMinDurationMs in mode 4) and reports the new range at once.
     */
    public void onEventMainThread(TimeLimitEvent event) {
        // A null event is ignored. A non-null one replaces timeLimit even when there is no clip
        // view yet, so the later setupClipView clamp uses it.
        if (event != null) {
            this.timeLimit = event.timeLimit;

            if (clipView != null && getData() != null) {
                clipView.setMaxDuration((int) clampMaxDuration(mode == 4
                        ? getMinDurationMs() : getData().playDurationMs));
                notifyClipChanged(0);
            }
        }
    }
}
