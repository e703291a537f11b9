/*
 * Drives the audio-trimming screen: it reads the chosen window from a ClipView, writes the start,
 * end and formatted length back into the media entity, and on confirm trims the file with
 * AudioTranscodeApi on an io thread. bindViews must run first, because it finds the views and
 * posts setupClipView, which sets the view's duration limits and then computes the first range.
 * Scroll events feed updateClipRange, which updates the labels, the entity and the optional
 * ClipListener. startClip later reads the clip bounds back from the entity. Progress travels from
 * the worker thread to the dialog through the main-looper handler, and a success either returns an
 * AudioEntity to the caller (mode 1) or opens recording.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.handler.WeakHandler;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.widget.clip.ClipView;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens for clicks on the confirm button, and as a SeekListener it forwards each value to the
 * ClipView's drawn progress.
 */
public class AudioClipDelegate extends BasePresenter implements View.OnClickListener, SeekListener {

    private static final int MSG_PROGRESS = 1;

    private SvUgcMediaEntity mediaEntity;
    private ClipListener resultListener;
    private ClipView clipView;
    private TextView rangeText, durationText, hintText, confirmButton;
    /**
     * All three are milliseconds. clipStart and clipEnd are recomputed on each scroll state
     * change, and minDuration keeps its 5000 default unless mode is 1.
     */
    private long clipStart, clipEnd, minDuration = 5000;
    private int mode;//1、直接使用，其他、选择用途
    private DownloadProgressDialog progressDialog;
    private CompositeSubscription subscriptions;
    private RecordEntranceHelper authHelper;
    /**
     * Set just before the first automatic range update, so that a default selection already
     * sitting on a limit shows the plain duration rather than the limit hint.
     */
    private boolean suppressHint = false;

    /**
     * Runs on the main looper so that the transcoder callback, which fires on the io thread, can
     * update the dialog by sending MSG_PROGRESS with the progress value in arg1; it also schedules
     * hideHintTask.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (progressDialog != null) {
                        progressDialog.setProgress(msg.arg1);
                    }
                    return true;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Milliseconds, and 0 when the launching intent lacks the extra, in which case
     * clampToMaxDuration fills it from ShootBanManager values the first time it runs.
     */
    private long maxDuration;

    public AudioClipDelegate(Activity activity, SvUgcMediaEntity entity, int mode, long minDuration) {
        super(activity);
        this.mediaEntity = entity;
        this.subscriptions = new CompositeSubscription();
        this.mode = mode;
        this.maxDuration = activity.getIntent().getIntExtra("cur_record_max_duration", 0);
        if (this.mode == 1) {
            this.minDuration = minDuration;
        }
        authHelper = new RecordEntranceHelper(activity);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        clipView = (ClipView) view.findViewById(R.id.a5j);
        clipView.setNeedDrawProgress(true);
        rangeText = (TextView) view.findViewById(R.id.a5e);
        durationText = (TextView) view.findViewById(R.id.a5h);
        hintText = (TextView) view.findViewById(R.id.a5g);
        confirmButton = (TextView) view.findViewById(R.id.a5k);
        if (mode == 1) {
            confirmButton.setText("裁剪音乐并使用");
        } else {
            confirmButton.setText("裁剪音乐并开始拍摄");
        }
        confirmButton.setOnClickListener(this);
        // Each scroll state change recomputes the range and passes the state on to the
        // ClipListener as its last argument.
        clipView.setOnScrollStateChangedListener(new ClipView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(int state) {
                FxLogger.debug("SvUgcAudioClipDelegate", "onScrollStateChanged: " + state);
                updateClipRange(state);
            }
        });

        setupClipView(mediaEntity);
    }

    /**
     * Undoes what setup started: it cancels the pending hint reset, closes the dialog,
     * unsubscribes any running trim so its result is no longer delivered, releases the auth helper
     * and detaches the scroll listener. clipView is dereferenced here, so bindViews must have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeTask(hideHintTask);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        if (authHelper != null) {
            authHelper.release();
        }

        clipView.setOnScrollStateChangedListener(null);
    }

    /**
     * Converts the ClipView's pixel offset and clipped length into millisecond bounds.
     * getScaleDuration is treated as the seconds covered by getScaleWidth pixels, and the clipped
     * duration as seconds.
     */
    private void updateClipRange(int type) {
        float mClippedDuration = clipView.getClippingDuration();
        FxLogger.debug("SvUgcAudioClipDelegate", "onScrollStateChanged: mClippedDuration=" + mClippedDuration);

        // Example: startPosition 150 px, scaleDuration 1 and scaleWidth 50 px give ceil(150 * 1 *
        // 1000 / 50) = 3000 ms.
        clipStart = (long) Math.ceil((0 + clipView.getStartPosition()) * clipView.getScaleDuration() * 1000f / clipView.getScaleWidth());
        // With a clipped duration of 15.0 s the end is 3000 + 15000 = 18000 ms, so clipEnd -
        // clipStart equals the clipped length rounded up to a whole millisecond.
        clipEnd = (long) Math.ceil(clipStart + 1000 * mClippedDuration);
        updateDurationHint(mClippedDuration);

        // Also writes the bounds into mediaEntity, which startClip later hands to the transcoder.
        showClipRange(clipStart, clipEnd);
        if (resultListener != null) {
            resultListener.onClipChanged(clipStart, clipEnd, clipEnd - clipStart, type);
        }
    }

    /**
     * Shows the selected length, or, for two seconds, a limit hint. The hint appears only when the
     * duration matches the minimum or the maximum within a small tolerance.
     */
    private void updateDurationHint(float duration) {
        boolean tooShort = false, tooLong = false;
        // The integer division happens first, so a minimum of 5500 ms becomes 5.0 s here, and a
        // maxDuration of 0 gives 0 s.
        float minSeconds = (minDuration / 1000) * 1f;
        float maxSeconds = (maxDuration / 1000) * 1f;
        if (Math.abs(duration - minSeconds) <= 1e-6f) {
            tooShort = true;
        }
        if (Math.abs(duration - maxSeconds) <= 1e-5f) {
            tooLong = true;
        }


        durationText.setText(String.format(Locale.getDefault(), "已选择%.1f秒", duration));
        if (tooShort || tooLong) {
            if (suppressHint) {
                //初始化完成，第一次裁剪才需要接受提醒
                durationText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                suppressHint = false;
                return;
            }

            // The minimum wins when both match. For example, a 15000 ms maximum with a 15.0 s
            // selection shows the at-most hint with 15.
            float threshold = tooShort ? minSeconds : maxSeconds;
            String status = tooShort ? "至少" : "最多";
            hintText.setText(String.format(Locale.getDefault(), "%s选择%.0f秒", status, threshold));
            durationText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            // Removing the task before posting it restarts the two-second timer, so repeated hits
            // at a limit keep the hint up until two seconds after the last one.
            handler.removeTask(hideHintTask);
            handler.postDelayedTask(hideHintTask, 2 * 1000);
        } else {
            durationText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        }
    }

    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            hintText.setVisibility(View.GONE);
            durationText.setVisibility(View.VISIBLE);
        }
    };

    private void showClipRange(long startTime, long endTime) {
        //更新选区段信息
        if (mediaEntity != null) {
            // Skipped when there is no entity, but the range label below is still updated.
            mediaEntity.mClipStart = startTime;
            mediaEntity.mClipEnd = endTime;
            mediaEntity.mClipDuration = TimeUtils.formatTime(endTime - startTime, false);
        }

        String start, end;
        start = TimeUtils.formatTime(startTime, false);
        end = TimeUtils.formatTime(endTime, false);
        rangeText.setText(String.format(Locale.getDefault(), "%s开始 - %s结束", start, end));
    }

    /**
     * Blocks a second trim while one runs. It is set in startClip and cleared on the worker thread
     * after execute returns.
     */
    private boolean processing = false;

    /**
     * Checks the file first (with a toast when it is missing) and refuses to start while
     * processing is set. It then shows a progress dialog reset to 0 and runs the transcode off the
     * main thread.
     */
    private void startClip() {
        if (!checkMediaFileExists()) {
            return;
        }

        if (processing) {//doing in process
            return;
        }
        processing = true;


        // The dialog is built only once, so its message is fixed by the entity type seen on the
        // first trim.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(getActivity());
            progressDialog.setMessage(!mediaEntity.isAudio() ? "音乐提取中…" : "音乐裁剪中…");
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setProgress(0);
        progressDialog.show();


        // The map step runs on Schedulers.io and the result handling runs on the main thread.
        // SimpleErrorAction receives any exception thrown in between.
        Subscription subscription = Observable.just(mediaEntity)
                .map(new Func1<SvUgcMediaEntity, Boolean>() {
                    @Override
                    public Boolean call(SvUgcMediaEntity entity) {
                        // The bounds are the millisecond values stored by showClipRange, narrowed
                        // to int, and the output goes to the entity's clipped path.
                        AudioTranscodeApi transcoder = new AudioTranscodeApi(entity.mPath,
                                (int) mediaEntity.mClipStart,
                                (int) mediaEntity.mClipEnd,
                                entity.getClippedPath());
                        ProcessCallbackAdapter callback = new ProcessCallbackAdapter() {
                            @Override
                            public void onProgress(int progress) {
                                FxLogger.debug("SvUgcAudioClipDelegate", "onProgress: progress=" + progress);

                                if (handler != null) {
                                    // Sends the value to the main-thread handler instead of
                                    // touching the dialog from this thread.
                                    handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        transcoder.setCallback(callback);
                        transcoder.execute(false);
                        processing = false;
                        // The callback's isRunning value after execute returns becomes the success
                        // flag passed to handleResult.
                        return callback.isRunning();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        handleResult((Boolean) o);
                    }

                    private void handleResult(Boolean passed) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (passed) {
                            AudioEntity song = AudioEntity.from(mediaEntity);

                            // Mode 1 returns the trimmed song to the launching Activity as the
                            // "music" extra and then finishes; other modes start recording through
                            // authHelper.
                            if (mode == 1) {//直接使用
                                Intent intent = new Intent();
                                intent.putExtra("music", song);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {//音乐裁剪后选择用途
                                if (authHelper != null) {
                                    authHelper.openRecord();
                                }
                            }
                        } else {
                            ToastUtils2.showToast(getActivity(), "提取失败，请重试", Toast.LENGTH_SHORT);
                        }
                    }
                }, new SimpleErrorAction());

        // Kept in the composite so that onDestroy can cancel a trim that is still running.
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }


    public void setResultListener(ClipListener listener) {
        resultListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a5k:
                EventLogger.onEvent("dk_local_video_cut_start");
                startClip();
                break;
        }

    }

    /**
     * Ignored before bindViews has set clipView.
     */
    @Override
    public void onSpeedChanged(float speed) {
        if (clipView != null) {
            clipView.setProgress(speed);
        }
    }

    /**
     * Caps duration at maxDuration. When maxDuration is not positive, it is first resolved as
     * cutAudioDuration seconds (default 15), raised to at least 15000 ms or otherwise capped at
     * selectAudioDuration seconds (default 300). Example: values 60 and 300 give 60000, so a
     * 200000 ms track is limited to 60000, and a value of 10 gives 15000. The result is stored for
     * later calls and for updateDurationHint. A positive intent value skips these bounds.
     */
    private long clampToMaxDuration(long duration) {
        if (maxDuration <= 0) {
            maxDuration = ShootBanManager.getInstance().getIntValue("cutAudioDuration", 15)* 1000;
            int selectMaxDuration = ShootBanManager.getInstance().getIntValue("selectAudioDuration", 5 * 60) * 1000;

            if (maxDuration < 15 * 1000) {
                maxDuration = 15 * 1000;
            } else {
                if (maxDuration > selectMaxDuration) {
                    maxDuration = selectMaxDuration;
                }
            }
        }

        return duration < maxDuration ? duration : maxDuration;
    }

    /**
     * Runs the setup from the view's queue via post. It sets the total, minimum and maximum
     * durations before computing the first range, and the order matters because updateDurationHint
     * reads maxDuration, which clampToMaxDuration may fill here.
     */
    private void setupClipView(final SvUgcMediaEntity entity) {
        if (entity != null) {
            clipView.post(new Runnable() {
                @Override
                public void run() {
                    long totalDuration = entity.mDuration;
                    clipView.setVideoDuration(totalDuration);
                    clipView.setMinClippingDuration(minDuration);
                    clipView.setMaxDuration((int) clampToMaxDuration(totalDuration));

                    FxLogger.debug("SvUgcAudioClipDelegate", "totalWith: " + clipView.getScaleCounts() * clipView.getScaleWidth());
                    suppressHint = true;
                    updateClipRange(0);//init selected with default range
                    // Only warns at this point; the result is ignored, and startClip checks again.
                    checkMediaFileExists();
                }
            });
        }
    }

    /**
     * Returns false when there is no entity.
     */
    private boolean isMediaFileExists() {
        return mediaEntity != null ? FileUtils2.isFileExists(mediaEntity.mPath) : false;
    }

    private boolean checkMediaFileExists() {
        boolean exists = isMediaFileExists();
        if (!exists) {
            ToastUtils2.showToast(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
        }
        return exists;
    }
}
