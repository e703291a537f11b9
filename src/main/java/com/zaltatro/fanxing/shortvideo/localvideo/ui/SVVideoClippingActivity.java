/*
 * Lets the user pick a time range from a local video, preview it, rotate it, and hand the clipped
 * result on to publishing. Dragging the thumbnail strip or the clipping handles turns scroll
 * offsets into startTime and endTime in milliseconds. A 300 ms runnable on the main handler then
 * loops playback inside that range. Pressing Next pauses playback and runs a VideoImportApi job
 * whose progress, success and failure arrive as handler messages. Success moves on to a background
 * cover snapshot, after which the publishing screen is launched. The shared flags resumed,
 * scrolling and processing decide whether the preview loop may run and whether another import may
 * start.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.videoview.CommonVideoView2;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.async.AsyncJob;
import com.zaltatro.fanxing.shortvideo.async.AsyncLoader;
import com.zaltatro.fanxing.shortvideo.async.ResultCallback;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerImpl;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.adapter.PreviewAdapter;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.localvideo.frame.FrameClipper;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.song.helper.TopicInfoManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.helper.StatusBarHelper;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

/**
 * Acts as the Handler callback for its own main-looper handler, so transcoding progress from the
 * import job is handled in handleMessage on the UI thread.
 */
public class SVVideoClippingActivity extends BaseUIActivity {
    private static final String TAG = SVVideoClippingActivity.class.getName();
    private static final String KEY_VIDEO_ENTITY = "KEY_VIDEO_ENTITY";
    private static final String KEY_VIDEO_EXTRA = "KEY_VIDEO_EXTRA";
    /**
     * Clipping ceiling in milliseconds (300 * 1000 = 300000 ms), copied into maxDuration in
     * onCreate.
     */
    private static final int CLIPPING_REGULATION = 300 * 1000;
    /**
     * Handler message codes sent by progressCallback and dispatched in handleMessage.
     */
    private static final int PROGRESS_TRANSCODE = 256;
    private static final int FAIL_TRANSCODE = 272;
    private static final int SUCCESS_TRANSCODE = 273;
    /**
     * Shortest clip in milliseconds; also sets the 3 * 5000 = 15000 ms threshold used by
     * computeMaxDuration.
     */
    private static final int MIN_CLIPPING_DURATION = 5000;

    private CommonVideoView2 videoView;
    private RelativeLayout videoContainer;
    private PreviewAdapter thumbAdapter;
    private FxHorizontalListView thumbListView;
    private ImageView playButton;
    private ImageView rotateButton;
    private TextView timeText;
    private LinearLayout rootLayout;

    private TextView clipDurationText;
    private SlideClippingView clippingView;
    private CornerMaskView cornerMaskView;

    private ImageView coverImage;
    private DownloadProgressDialog processDialog;
    private LocalVideoFrameProvider videoSource;
    private Bitmap coverBitmap;

    /**
     * True between resume and pause; the preview runnable and playVideo both do nothing while it
     * is false.
     */
    private boolean resumed = false;
    private boolean playing = false;
    /**
     * Makes applyVideoSize fit the view only for the first prepared player with non-zero
     * dimensions.
     */
    private boolean sizeApplied = false;
    /**
     * Set when Next is tapped and cleared on failure or after the cover step; it blocks a second
     * import and stops onPrepared from restarting the preview loop.
     */
    private volatile boolean processing = false;
    /**
     * Selected range in milliseconds; endTime is always derived as startTime plus the clipping
     * view's duration times 1000.
     */
    private long startTime;
    private long endTime;

    private int maxDuration;
    private SVLocalVideoInfoEntity videoEntity;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private int[] videoSize;

    private Handler handler;
    private Runnable progressRunnable;


    /**
     * Forwards each import callback to the main handler as a message, so the dialog and toasts are
     * touched only in handleMessage. The handler null checks let late callbacks be dropped.
     */
    private IProcessCallback progressCallback = new IProcessCallback() {
        @Override
        public void onProgress(int progress) {
            if (handler != null) {
                handler.obtainMessage(PROGRESS_TRANSCODE, Integer.valueOf(progress)).sendToTarget();
            }
            FxLog.d(TAG, " progress " + progress);
        }

        @Override
        public void onSuccess() {
            if (handler != null) {
                handler.sendEmptyMessage(SUCCESS_TRANSCODE);
            }
            FxLog.d(TAG, "success");
        }

        @Override
        public void onFailure() {
            FxLog.d(TAG, "onFail");
            if (handler != null) {
                handler.obtainMessage(FAIL_TRANSCODE, "1").sendToTarget();
            }
        }

        // Cancellation is reported exactly like a failure, so the UI recovers the same way: dialog
        // dismissed, preview resumed, processing cleared.
        @Override
        public void onCancel() {
            if (handler != null) {
                handler.obtainMessage(FAIL_TRANSCODE, "1").sendToTarget();
            }
        }
    };

    /**
     * True while either the thumbnail strip or the clipping view is mid-scroll; it pauses the
     * preview loop and lets the layout-change listener keep recomputing the range.
     */
    private boolean scrolling;


    /**
     * Builds the launch intent; a null entity yields an intent without extras, which makes
     * onCreate finish the activity.
     */
    public static Intent createIntent(Context context, SVLocalVideoInfoEntity entity) {
        Intent intent = new Intent(context, SVVideoClippingActivity.class);
        if (entity != null) {
            Bundle b = new Bundle();
            b.putParcelable(KEY_VIDEO_EXTRA, entity);
            intent.putExtras(b);
            // Sets the extras class loader so the parcelable entity can be unmarshalled back into
            // SVLocalVideoInfoEntity.
            intent.setExtrasClassLoader(SVLocalVideoInfoEntity.class.getClassLoader());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With at most one activity counted, the screen was opened without the app's normal flow,
        // so it sends the user to the splash screen and closes.
        if (AppManager.getActivityCount() <= 1) {
            RecordManagerImpl.launchSplash(this);
            finish();
            return;
        }

        // A saved state takes priority over the launch intent, so recreation restores the entity
        // that onSaveInstanceState stored under KEY_VIDEO_ENTITY.
        if (savedInstanceState != null) {
            videoEntity = savedInstanceState.getParcelable(KEY_VIDEO_ENTITY);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey(KEY_VIDEO_EXTRA)) {
                bundle.setClassLoader(SVLocalVideoInfoEntity.class.getClassLoader());
                videoEntity = bundle.getParcelable(KEY_VIDEO_EXTRA);
            }
        }
        if (videoEntity == null) {
            finish();
        }

        // Frames for the thumbnail strip come from the FrameClipper singleton's current source;
        // without one there is nothing to show, so the activity closes.
        videoSource = (LocalVideoFrameProvider) FrameClipper.getInstance().getSource();
        if (videoSource == null) {
            finish();
            return;
        }

        // With the constants as defined, maxDuration ends up at 300000 ms because 300000 is not
        // below 5000.
        maxDuration = CLIPPING_REGULATION;
        if (CLIPPING_REGULATION < MIN_CLIPPING_DURATION) {
            maxDuration = MIN_CLIPPING_DURATION;
        }


        setHomeAsUpVisible(true);
        rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.p3, null);
        setContentView(rootLayout);
        // The handler must exist before initViews wires scroll listeners that remove its
        // callbacks.
        handler = new Handler(Looper.getMainLooper(), this);

        StatusBarHelper.setStatusBar(this, false);

        initTopBar();
        initViews();
        addLayoutListener();
        setSwipeBackEnabled(false);
        resumed = true;

        EventLogger.onEvent("dk_upload_tab_video_pre");
    }

    private void initTopBar() {
        getTopBar().getTopLeftImage().setImageResource(R.drawable.z5);
        getTopBar().setBackgroundColor(getResources().getColor(R.color.k5));
        getTopBar().getTitleTextView().setTextColor(getResources().getColor(R.color.h9));
        View mTopRightView = LayoutInflater.from(this).inflate(R.layout.oy, null);
        TextView mRightTextView = (TextView) mTopRightView.findViewById(R.id.aty);
        mRightTextView.setTextColor(getResources().getColor(R.color.e2));
        mRightTextView.setBackground(getResources().getDrawable(R.drawable.nt));
        mRightTextView.setTextSize(14);
        mRightTextView.setPadding(30, 10, 30, 10);
        mRightTextView.setText("下一步");
        mTopRightView.setPadding(0, 0, DisplayUtil.dip2px(this, 15), 0);
        addTopRightView(mTopRightView, mTopRightView.getLayoutParams());
        // Next starts the import only once; the processing flag rejects repeat taps until a
        // failure or the cover step clears it.
        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (processing) {
                    return;
                }
                processing = true;
                startProcessing();
                EventLogger.onEvent("dk_upload_tab_video_pre_next");
            }
        });
    }

    /**
     * Order matters: playback is paused to cancel the preview runnable, then released, so the
     * player and the import job do not run at the same time.
     */
    private void startProcessing() {
        pauseVideo();
        playButton.setVisibility(View.VISIBLE);
        stopVideo();
        showProcessDialog();
        importVideo();
    }

    /**
     * Prepares the recording session for this source, then imports only the chosen range into the
     * session's merge path.
     */
    private void importVideo() {
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(2);
        session.generateMergePath();
        session.setOrigin(2);

        VideoTopicExtraInfoEntity videoTopicExtraInfoEntity = TopicInfoManager.getInstance().getTopicInfo();
        if (videoTopicExtraInfoEntity != null) {
            // Topic info that carries audio entries is dropped from the session; topic info
            // without audio is attached as is.
            if (videoTopicExtraInfoEntity.getAudioInfoList() != null && videoTopicExtraInfoEntity.getAudioInfoList().size() > 0) {
                session.setTopicInfo(null);
            } else {
                session.setTopicInfo(videoTopicExtraInfoEntity);
            }
        }
        session.setVideoDuration(endTime - startTime);
        VideoImportApi importApi =
                new VideoImportApi(videoEntity.videoPath, session.getMergePath());
        // Start goes in as whole milliseconds and length as seconds; for example start 4000 and
        // end 19000 give (19000 - 4000) / 1000f = 15.0 s, along with the current rotation in
        // degrees.
        importApi.setParams((int) startTime, (endTime - startTime) / 1000f, rotation);
        importApi.setCallback(progressCallback);
        importApi.execute(true);
    }


    private void addLayoutListener() {
        if (videoEntity == null || thumbListView == null || clippingView == null) {
            return;
        }
        clippingView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Runs after layout so the clipping view has real widths; the thumbAdapter null check makes
     * the setup happen once even though the listener stays registered until onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (thumbAdapter == null) {
                        long videoDuration = videoSource.getDuration();
                        clippingView.setVideoDuration(videoDuration);
                        // Videos shorter than 5 s get a minimum clip equal to their own length, so
                        // the handles can still cover the whole video.
                        if (videoEntity.videoDuration < MIN_CLIPPING_DURATION) {
                            clippingView.setMinClippingDuration(videoEntity.videoDuration);
                        } else {
                            clippingView.setMinClippingDuration(MIN_CLIPPING_DURATION);
                        }

                        thumbAdapter = new PreviewAdapter(SVVideoClippingActivity.this, videoSource);
                        thumbAdapter.setCount(videoSource.getFrameCount());
                        // The strip spans as many pixels as the clipping scale; each thumbnail
                        // gets the floored share and the last one takes the remainder. For
                        // example, 10 scales of 60 px and 7 frames give itemWidth 85 and
                        // lastItemWidth 85 + 600 - 595 = 90.
                        float totalWidth = clippingView.getScaleCounts() * clippingView.getScaleWidth();
                        int itemWidth = (int) (totalWidth / videoSource.getFrameCount());
                        int lastItemWidth = (int) (itemWidth + totalWidth - videoSource.getFrameCount() * itemWidth);
                        FxLog.d(TAG, "itemWidth: " + itemWidth);
                        FxLog.d(TAG, "lastItemWidth: " + lastItemWidth);
                        FxLog.d(TAG, "totalWith: " + totalWidth);
                        thumbAdapter.setItemSize(itemWidth, (int) clippingView.getPaddingWidth(), lastItemWidth);
                        thumbListView.setAdapter(thumbAdapter);
                        thumbAdapter.notifyDataSetChanged();
                        startTime = 0;
                        // The initial range starts at zero and lasts the clipping view's duration,
                        // converted from seconds to milliseconds.
                        endTime = (long) (startTime + clippingView.getClippingDuration() * 1000);

                        thumbListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // While a fling settles, the strip keeps laying out, so the range
                                // is recomputed here too and stays in step with the visible
                                // thumbnails.
                                if (scrolling) {
                                    int scrollLength = thumbListView.getCurrentX();
                                    thumbAdapter.getTotalWidth();
                                    // Pixel offset to time: (scroll + handle start) pixels times
                                    // scaleDuration per scaleWidth, times 1000 for milliseconds.
                                    // For example, (200 + 40) * 1 * 1000 / 60 = 4000 ms.
                                    startTime = (long) ((scrollLength + clippingView.getStartPosition()) * clippingView.getScaleDuration() * 1000 / clippingView.getScaleWidth());
                                    endTime = (long) (startTime + clippingView.getClippingDuration() * 1000);
                                    updateClipDurationText();
                                }
                            }
                        });
                    }

                }
            };


    @Override
    protected void onResume() {
        FxLog.d(TAG, "onResume");
        super.onResume();
        resumed = true;
        // The player is released in onStop, so each resume sets the video path again;
        // initVideoView creates the view only when none exists yet.
        initVideoView();
        setVideoSource();
        FrameClipper.getInstance().release();
        if (thumbAdapter != null) {
            thumbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Pausing also removes the preview runnable, and the play button is shown so the user can
        // restart playback by hand.
        super.onPause();
        resumed = false;
        pauseVideo();
        playButton.setVisibility(View.VISIBLE);
        FrameClipper.getInstance().pause();
    }

    @Override
    protected void onStop() {
        // Releases the player rather than pausing it; onResume reloads the source.
        resumed = false;
        stopVideo();
        FrameClipper.getInstance().pause();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the entity is saved; the range and rotation start fresh after recreation.
        outState.putParcelable(KEY_VIDEO_ENTITY, videoEntity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back clears the record session's cache and stops auto save, unlike the
        // success path, which starts auto save.
        super.onBackPressed();
        RecordSessionManager.getInstance().stopAutoSave();
        RecordSessionManager.getInstance().clearCache();
        finish();
    }

    @Override
    public void finish() {
        // The isFinishing guard keeps a second finish call from stopping playback and pausing the
        // clipper again, but play on the FrameClipper is called on every call.
        if (!isFinishing()) {
            stopVideo();
            FrameClipper.getInstance().pause();
        }
        FxLog.d(TAG, "finish");
        FrameClipper.getInstance().play();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        FxLog.d(TAG, "onDestroy");
        resumed = false;
        // Removes the global layout listener that addLayoutListener registered, since nothing else
        // unregisters it.
        if (clippingView != null) {
            clippingView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        if (rotateListener != null) {
            rotateListener = null;
        }
        stopVideo();
        dismissProcessDialog();
        super.onDestroy();
    }

    /**
     * Shows the clip length truncated to one decimal, using a warning style at or near the
     * minimum.
     */
    private void updateClipDurationText() {
        double showTime;
        // Truncates rather than rounds; for example 7.38 s becomes (int) 73.8 = 73, then 7.3.
        showTime = (int) (clippingView.getClippingDuration() * 10) / 10.0;
        NumberFormat nf1 = NumberFormat.getInstance();
        // Anything under 5.1 s, such as 5.0 after truncation, shows a fixed string with the
        // highlighted colour and background instead of the formatted length.
        if (showTime < 5.1) {
            clipDurationText.setTextColor(getResources().getColor(R.color.u4));
            clipDurationText.setBackgroundResource(R.drawable.a15);
            clipDurationText.setText(getString(R.string.a9t));
        } else {
            clipDurationText.setBackground(null);
            clipDurationText.setTextColor(getResources().getColor(R.color.kc));
            clipDurationText.setText(String.format(getString(R.string.a9u), nf1.format(showTime)));
        }
    }

    /**
     * Receives the import callbacks that progressCallback forwarded to the main handler, then
     * passes every message on to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROGRESS_TRANSCODE:
                FxLog.d(TAG, "transProgress" + msg.obj);
                if (processDialog != null) {
                    int progress = ((Integer) msg.obj).intValue();
                    // Progress is capped at 95 so the dialog reaches 100 only in onCoverFinished,
                    // after the cover is done.
                    if (progress > 95) {
                        progress = 95;
                    }
                    processDialog.setProgress(progress);
                }
                break;
            // On failure the preview loop restarts and processing clears, so the user can adjust
            // the range and tap Next again.
            case FAIL_TRANSCODE:
                FxLog.d(TAG, "transFail");
                dismissProcessDialog();
                schedulePlaybackUpdate();
                processing = false;
                ToastUtils.show(SVVideoClippingActivity.this, "剪裁失败");
                break;
            // The dialog stays open on success; generateCover reuses it for the cover step.
            case SUCCESS_TRANSCODE:
                FxLog.d(TAG, "transSuccess");
                generateCover();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private boolean rotating = false;

    /**
     * Turns the preview by 90 degrees per tap, with a one-second throttle and the rotating flag
     * blocking overlapping animations.
     */
    private void rotateVideo() {
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        if (rotating) {
            return;
        }
        rotating = true;
        // Videos taller than the container width are scaled down while turned sideways
        if (videoSize != null && videoSize.length == 2 && videoSize[1] > videoContainer.getWidth()) {
            wideVideo = true;
            // Shrinks so the rotated height fits the container width; for example a fitted 843 x
            // 1500 view in a 1080 px wide container gives 1080 / 1500 = 0.72.
            scaleRatio = (float) videoContainer.getWidth() / videoSize[1];
        }
        cornerMaskView.setVisibility(View.GONE);
        if (wideVideo) {
            if (scaleXAnimator == null) {
                scaleXAnimator = new ObjectAnimator();
            }
            if (scaleYAnimator == null) {
                scaleYAnimator = new ObjectAnimator();
            }
            // The toggle alternates between shrinking and restoring at each quarter turn, because
            // only sideways orientations need the reduced scale.
            if (scaleToggle) {
                scaleXAnimator.setPropertyName("scaleX");
                scaleXAnimator.setTarget(videoView);
                scaleXAnimator.setDuration(200);
                scaleXAnimator.setFloatValues(scaleRatio, 1f);
                scaleYAnimator.setPropertyName("scaleY");
                scaleYAnimator.setTarget(videoView);
                scaleYAnimator.setDuration(200);
                scaleYAnimator.setFloatValues(scaleRatio, 1f);
                scaleToggle = false;
            } else {
                scaleXAnimator.setPropertyName("scaleX");
                scaleXAnimator.setTarget(videoView);
                scaleXAnimator.setDuration(200);
                scaleXAnimator.setFloatValues(1f, scaleRatio);
                scaleYAnimator.setPropertyName("scaleY");
                scaleYAnimator.setTarget(videoView);
                scaleYAnimator.setDuration(200);
                scaleYAnimator.setFloatValues(1f, scaleRatio);
                scaleToggle = true;
            }
        }
        if (rotateAnimator == null) {
            rotateAnimator = new ObjectAnimator();
        }
        rotateAnimator.setPropertyName("rotation");
        rotateAnimator.setTarget(videoView);
        rotateAnimator.setDuration(200);
        // Animates from the stored angle to 90 degrees more; the stored angle itself changes only
        // when the animation ends.
        rotateAnimator.setFloatValues(rotation, rotation + 90);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        // Scale and rotation run together for wide videos; otherwise only the rotation plays.
        if (wideVideo) {
            animatorSet
                    .play(scaleXAnimator)
                    .with(scaleYAnimator)
                    .with(rotateAnimator);
        } else {
            animatorSet.play(rotateAnimator);
        }
        animatorSet.addListener(rotateListener);
        animatorSet.start();
    }

    /**
     * Current preview rotation in degrees, kept to 0, 90, 180 or 270 and passed to the import job.
     */
    private int rotation;
    private float scaleRatio;
    private boolean scaleToggle = false;
    /**
     * Once set by rotateVideo, the flag stays true for the life of the activity.
     */
    private boolean wideVideo = false;

    /**
     * Finishes a rotation: wraps the angle, resizes the corner mask to the turned view and
     * releases the rotating lock.
     */
    private Animator.AnimatorListener rotateListener = new ViewUtils.AnimatorListenerAdapter2() {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            int rotX = rotation + 90;
            // Wraps back to 0 after 270, so for example 270 + 90 = 360 becomes 0.
            if (rotX >= 360) {
                rotation = 0;
            } else {
                rotation = rotX;
            }

            // At 0 or 180 degrees the mask uses the fitted size; at 90 or 270 width and height
            // swap.
            if ((rotation/90)%2 == 0) {
                cornerMaskView.setInnerSize(videoSize[0], videoSize[1]);
            } else if (wideVideo) {
                // For wide videos the swapped size is also scaled; for example 843 x 1500 at ratio
                // 0.72 becomes 1080 x 606.
                cornerMaskView.setInnerSize((int) (videoSize[1] * scaleRatio), (int) (videoSize[0] * scaleRatio));
            } else {
                cornerMaskView.setInnerSize(videoSize[1], videoSize[0]);
            }
            cornerMaskView.setVisibility(View.VISIBLE);
            rotating = false;
        }
    };

    /**
     * Finds the views and wires both scroll listeners. The rotate button stays hidden until
     * setVideoSize knows the video size.
     */
    private void initViews() {
        cornerMaskView = (CornerMaskView) findViewById(R.id.aul);
        videoContainer = (RelativeLayout) findViewById(R.id.auk);
        initVideoView();

        rotateButton = (ImageView) findViewById(R.id.nw);
        rotateButton.setVisibility(View.GONE);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateVideo();
            }
        });
        clipDurationText = (TextView) findViewById(R.id.auq);
        playButton = (ImageView) findViewById(R.id.aum);
        timeText = (TextView) findViewById(R.id.aun);
        thumbListView = (FxHorizontalListView) findViewById(R.id.auo);
        clippingView = (SlideClippingView) findViewById(R.id.aup);

        // The clipping view's upper limit comes from computeMaxDuration, which reads videoSource,
        // so onCreate must have set it first.
        clippingView.setMaxDuration((int) (computeMaxDuration()));

        // Both scroll listeners share one rule: recompute the range on every state change, pause
        // the preview loop while moving, then seek to the new start and resume once idle.
        thumbListView.setOnScrollStateChangedListener(new FxHorizontalListView.OnScrollStateChangedListener() {

            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                int scrollLength = thumbListView.getCurrentX();
                startTime = (long) ((scrollLength + clippingView.getStartPosition()) * clippingView.getScaleDuration() * 1000 / clippingView.getScaleWidth());
                endTime = (long) (startTime + clippingView.getClippingDuration() * 1000);
                updateClipDurationText();
                // Idle seeks to the new start and restarts the preview loop after its 300 ms
                // delay.
                if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    seekTo((int) startTime);
                    schedulePlaybackUpdate();
                } else {
                    scrolling = true;
                    if (handler != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                }
            }
        });

        clippingView.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                int scrollLength = thumbListView.getCurrentX();
                startTime = (long) ((scrollLength + clippingView.getStartPosition()) * clippingView.getScaleDuration() * 1000 / clippingView.getScaleWidth());
                endTime = (long) (startTime + clippingView.getClippingDuration() * 1000);
                updateClipDurationText();

                if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    seekTo(startTime);
                    schedulePlaybackUpdate();
                } else {
                    scrolling = true;
                    if (handler != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                }
            }


        });
    }

    /**
     * Picks the clipping view's upper limit. With maxDuration at 300000 ms, a 10000 ms video
     * (between 4500 and 15000) gets 15000. A 60000 ms video gets frameInterval * frameCount, and
     * anything longer than 300000 ms gets 300000.
     */
    private long computeMaxDuration() {
        if (maxDuration <= MIN_CLIPPING_DURATION * 3) {
            return maxDuration;
        }
        long vd = videoSource.getDuration();
        // Short videos from 90 percent of the 5 s minimum up to 15 s share one fixed 15000 ms
        // limit.
        if (vd >= MIN_CLIPPING_DURATION * 0.9f && vd < MIN_CLIPPING_DURATION * 3) {
            return MIN_CLIPPING_DURATION * 3;
        }
        // Videos within the ceiling are limited by their sampled frame span rather than their
        // reported duration.
        if (vd <= maxDuration) {
            return videoSource.getFrameInterval() * videoSource.getFrameCount();
        } else {
            return maxDuration;
        }
    }

    /**
     * Builds the video view once and places it to fill the container; later calls do nothing while
     * videoView is non-null.
     */
    private void initVideoView() {
        if (videoView == null) {
            FxLog.d(TAG, "initVideoView");
            videoView = new CommonVideoView2(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(lp);
            videoContainer.removeAllViews();
            videoContainer.addView(videoView, lp);

            final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    togglePlayback();
                    return true;
                }
            });

            // Consumes every touch on the video and passes it to the detector, so only a confirmed
            // single tap toggles playback.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            // On each prepare the first frame is shown as a cover, the player is moved to the
            // range start and held paused, and the preview loop is scheduled unless an import is
            // running.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // The cover image hides as soon as real frames begin rendering.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                coverImage.setVisibility(View.GONE);
                                return true;
                            }
                            return false;
                        }
                    });
                    applyVideoSize(mp);
                    showCoverImage();
                    if (coverImage != null) {
                        coverImage.setVisibility(View.VISIBLE);
                    }
                    // Start from the selected range after every prepare, including the one that
                    // follows resume.
                    seekTo(startTime);
                    pauseVideo();
                    if (!processing) {
                        schedulePlaybackUpdate();
                    }
                }
            });

            // At the end of the file the player pauses and returns to the range start, and the
            // loop reschedules after its 300 ms delay.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    FxLog.d(TAG, "onCompletion -- ");
                    if (videoView != null) {
                        playing = false;
                        videoView.pausePlayback();
                    }
                    seekTo((int) startTime);
                    schedulePlaybackUpdate();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    FxLog.d(TAG, "onError -- what=" + what + "/ extra=" + extra);
                    return false;
                }
            });
        }

    }

    /**
     * Playing pauses and shows the play button; paused hides it and lets the preview runnable
     * start playback after its delay.
     */
    private void togglePlayback() {
        if (videoView.isVideoPlaying()) {
            playButton.setVisibility(View.VISIBLE);
            pauseVideo();
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
            schedulePlaybackUpdate();
        }
    }

    /**
     * Fits the view once per activity; zero dimensions are skipped so a later prepare can apply
     * the size.
     */
    private void applyVideoSize(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        if (sizeApplied) {
            return;
        }
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        setVideoSize(videoWidth, videoHeight);
    }

    /**
     * Fits the video inside the view's current bounds while keeping its aspect ratio; returns
     * width then height.
     */
    private int[] computeFitSize(View v, int videoWidth, int videoHeight) {
        if (v == null) {
            return null;
        }
        float videoWidthF = videoWidth * 1.0f;
        float videoHeightF = videoHeight * 1.0f;
        float scaleF_W = videoWidthF / videoHeightF;
        float scaleF_H = videoHeightF / videoWidthF;
        int containerWidth = v.getWidth();
        int containerHeight = v.getHeight();

        int width, height;
        // Landscape tries full width first. For example, 1920 x 1080 in a 1080 x 1500 view gives
        // height 1080 * 0.5625 = 607, which fits, so 1080 x 607.
        if (videoWidth > videoHeight) {
            int tmpHeight = (int) (containerWidth * scaleF_H);
            if (tmpHeight > containerHeight) {
                width = (int) (containerHeight * scaleF_W);
                height = containerHeight;
            } else {
                width = containerWidth;
                height = tmpHeight;
            }
        } else {
            // Portrait tries full height first. For example, 1080 x 1920 in the same view gives
            // width 1500 * 0.5625 = 843, so 843 x 1500.
            int tmpWidth = (int) (containerHeight * scaleF_W);
            if (tmpWidth > containerWidth) {
                width = containerWidth;
                height = (int) (containerWidth * scaleF_H);
            } else {
                width = tmpWidth;
                height = containerHeight;
            }
        }

        int[] size = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Stores the fitted size that rotateVideo and rotateListener later read. It resizes and
     * centres the view, then matches the corner mask to it.
     */
    private void setVideoSize(int videoWidth, int videoHeight) {
        videoSize = computeFitSize(videoView, videoWidth, videoHeight);
        if (videoSize == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        lp.width = videoSize[0];
        lp.height = videoSize[1];
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(lp);
        videoView.requestLayout();
        cornerMaskView.setInnerSize(videoSize[0], videoSize[1]);
        cornerMaskView.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        // Marks the size as applied, so later prepares keep the current layout.
        sizeApplied = true;
    }

    /**
     * Adds the cover image once, laid over the video and filled with the provider's current frame
     * if it has one.
     */
    private void showCoverImage() {
        if (coverImage == null) {
            coverImage = new ImageView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            coverImage.setLayoutParams(lp);
            coverImage.requestLayout();
            if (videoSource.getCurrentFrame() != null) {
                coverBitmap = videoSource.getCurrentFrame();
                coverImage.setImageBitmap(coverBitmap);
            }
            videoContainer.addView(coverImage);
        }
    }

    /**
     * Starts or restarts the preview loop. Each tick refreshes the duration label and, past
     * endTime, seeks back to startTime before calling playVideo. It then re-posts itself 300 ms
     * later, but only while resumed and not scrolling.
     */
    public void schedulePlaybackUpdate() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
        if (handler != null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (resumed && !scrolling) {
                        updateClipDurationText();
                        FxLog.d(TAG, "getCurrentPosition : " + videoView.getCurrentPosition());
                        FxLog.d(TAG, "start time : " + startTime);
                        FxLog.d(TAG, "end time : " + endTime);
                        // Loop playback back to the start of the clipped range
                        if (videoView.getCurrentPosition() >= endTime) {
                            seekTo(startTime);
                        }
                        playVideo();
                        // Removing before posting keeps exactly one pending tick.
                        handler.removeCallbacks(progressRunnable);
                        handler.postDelayed(progressRunnable, 300);
                    }
                }
            };
        }
        // Nothing is posted while paused; onPrepared or a tap restarts the loop after resume.
        if (resumed && handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 300);
        }
    }

    /**
     * Does nothing without an entity or with an empty path, so the view is left without a source.
     */
    private void setVideoSource() {
        if (videoEntity == null) {
            return;
        }
        if (TextUtils.isEmpty(videoEntity.videoPath)) {
            return;
        }
        videoView.setVideoPath(videoEntity.videoPath);
        videoView.requestFocus();
    }

    /**
     * Calls startPlayback only while resumed, so ticks arriving after pause cannot restart the
     * player.
     */
    private void playVideo() {
        if (videoView == null) {
            return;
        }
        if (!resumed) {
            return;
        }
        videoView.startPlayback();
        playButton.setVisibility(View.GONE);
    }

    /**
     * Removes the pending preview tick before pausing; otherwise the next tick would start
     * playback again.
     */
    private void pauseVideo() {
        if (videoView == null) {
            return;
        }
        playing = false;
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        videoView.pausePlayback();
    }

    /**
     * Releases the player without cancelling the preview tick; callers pause first or rely on
     * resumed being false.
     */
    private void stopVideo() {
        if (videoView == null) {
            return;
        }
        playing = false;
        videoView.releasePlayback();
    }

    /**
     * Positions go to the view as an int number of milliseconds.
     */
    private void seekTo(long millis) {
        if (videoView == null) {
            return;
        }
        videoView.seekToPosition((int) millis);
    }

    /**
     * Runs the cover snapshot on AsyncLoader's job and reports back through onCoverFinished,
     * reusing the open progress dialog.
     */
    private void generateCover() {
        processDialog.setMessage("生成封面");
        AsyncLoader.load(new AsyncJob<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    RecordSession session = RecordSessionManager.getInstance().getSessionForSource(0);
                    // Snapshots the frame at time 0 of the merged file and writes it to a new temp
                    // cover path.
                    Bitmap bitmap = ImageUtils.snapshotFrame(session.getMergePath(), 0L);
                    String targetPath = session.generateTempCoverPath();
                    ByteArrayOutputStream bos = null;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(targetPath);
                        // Passes the bitmap with 150 * 1024 and 90 to ImageUtils.compressToSize,
                        // then writes the returned bytes to the file stream.
                        bos = ImageUtils.compressToSize(bitmap, 150 * 1024, 90);
                        bos.writeTo(fos);
                        bos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (Exception e) {

                        }
                    }
                    // One file serves as both video cover and gif cover, and the bitmap's size is
                    // recorded as the video size.
                    session.setVideoCover(targetPath);
                    session.setGifCover(targetPath);
                    session.setVideoWidth(bitmap.getWidth());
                    session.setVideoHeight(bitmap.getHeight());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;

            }
        }, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The result value is not inspected: a delivered result counts as success, while
                // onEmpty shows the failure toast.
                onCoverFinished(true);
            }

            @Override
            public void onEmpty() {
                onCoverFinished(false);
            }
        });
    }

    /**
     * Either way the flow completes: progress set to 100, dialog closed, auto save started, then
     * publishing opens and this screen finishes with RESULT_OK.
     */
    private void onCoverFinished(boolean success) {
        if (!success) {
            ToastUtils.show(SVVideoClippingActivity.this, "封面生成失败");
        }
        if (processDialog != null) {
            processDialog.setProgress(100);
        }
        dismissProcessDialog();
        processing = false;
        RecordSessionManager.getInstance().startAutoSave();
        PublishShortVideoActivity.launch(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Swallows dismissal errors, for example when the dialog's window is no longer attached.
     */
    private void dismissProcessDialog() {
        if (processDialog == null) {
            return;
        }
        try {
            processDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses a single dialog, reset to zero progress with the clipping message. Touches outside it
     * are ignored.
     */
    private void showProcessDialog() {
        dismissProcessDialog();
        if (processDialog == null) {
            processDialog = new DownloadProgressDialog(this);
            processDialog.setCanceledOnTouchOutside(false);
            processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            processDialog
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Consumes the back key so the user cannot close the dialog while the
                            // import runs.
                            return keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });
        }
        processDialog.setMessage("正在剪裁");
        processDialog.setProgress(0);
        processDialog.show();
    }
}
