/*
 * Hosts the short-video recording screen. Callers go through start, which needs resources to be
 * loaded, posts FinishRecorderEvent so that an open recorder closes, and then launches this
 * activity with optional topic, audio and multi-show extras. onCreate finishes at once when an
 * exit is pending, when too few activities are open, or when storage permission is missing.
 * Otherwise it builds the RecordMainViewDelegate and the SvRecordPresenter, and recording is set
 * up later in onDelegatesReady. The activity also closes when FinishRecorderEvent or
 * ExitRecordEvent arrives through EventBus.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.bus.ExitRecordEvent;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerImpl;
import com.zaltatro.fanxing.shortvideo.event.FinishRecorderEvent;
import com.zaltatro.fanxing.shortvideo.preview.SvPreviewEditDelegate;
import com.zaltatro.fanxing.shortvideo.song.helper.TopicInfoManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.RecordMainViewDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.SvRecordPresenter;
import com.systembar.util.SystemBarUtil;

import de.greenrobot.event.EventBus;

public class FxShortVideoRecorderActivity extends BaseActivity {
    private View rootView;
    private SvRecordPresenter recordController;
    private RecordMainViewDelegate presenter;

    /**
     * Public entry point; all arguments pass unchanged to tryStart.
     */
    public static void start(Context activity, VideoTopicExtraInfoEntity mTopic,
                             AudioEntity audioInfo, SVMultiShowData multiShowData) {
        tryStart(activity, mTopic, audioInfo, multiShowData);
    }

    private static void tryStart(final Context activity, final VideoTopicExtraInfoEntity mTopic, final AudioEntity audioInfo,
                                 final SVMultiShowData multiShowData) {
        // When ensureResourcesLoaded returns false, nothing is launched and the caller gets no
        // signal.
        if (PermissionHelper.ensureResourcesLoaded(activity)) {
            launch(activity, mTopic, audioInfo, multiShowData);
        }
    }

    private static void launch(Context activity, VideoTopicExtraInfoEntity mTopic, AudioEntity audioInfo, SVMultiShowData multiShowData) {
        // Posted before the new start so that a recorder already subscribed to this event saves
        // its draft and finishes.
        EventBus.getDefault().post(new FinishRecorderEvent());
        // With no topic passed, the current topic is used instead.
        if (mTopic == null) {
            //也有可能null
            mTopic = TopicInfoManager.getInstance().getCurrentTopic();
        }

        Intent intent = new Intent(activity, FxShortVideoRecorderActivity.class);
        // Each extra is added only when non-null, so the receiving side must treat every one of
        // these keys as optional.
        if (mTopic != null) {
            intent.putExtra("key_topic", mTopic);
        }
        if (audioInfo != null) {
            intent.putExtra("key_video_audio_info", audioInfo);
        }
        if (multiShowData != null) {
            intent.putExtra("multi_show_data", multiShowData);
        }
        // If an instance is already in the task, the activities above it are cleared rather than a
        // second recorder being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag is reset after use, so only this one launch is dropped.
        if (SvPreviewEditDelegate.isExiting) {
            finish();
            SvPreviewEditDelegate.isExiting = false;
            return;
        }
        // finish follows the splash launch so that the splash replaces this screen.
        if (AppManager.getActivityCount() <= 1) {
            //最后一个Activity,则启动Splash
            RecordManagerImpl.launchSplash(this);
            finish();
            return;
        }
        // Without storage permission the screen closes without asking for it here.
        if (!PermissionHelper.hasExternalStoragePermissions(this)) {
            finish();
            return;
        }
        // Keeps the display awake for the whole recording session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.io);
        rootView = findViewById(R.id.aur);
        // Top padding equal to the status bar height keeps the content clear of the status bar.
        rootView.setPadding(0, SystemBarUtil.getStatusBarHeight(this), 0, 0);

        // Despite the field names, presenter holds the view delegate and recordController holds
        // SvRecordPresenter. The delegate is registered for events before the presenter is built
        // around it with the saved state.
        presenter = new RecordMainViewDelegate(this);
        registerEvent(presenter);
        recordController = new SvRecordPresenter(presenter, savedInstanceState);
    }

    /**
     * The null check covers the early-finish paths in onCreate, where no controller is created.
     */
    @Override
    protected void onDelegatesReady() {
        if (recordController != null) {
            recordController.initRecord();
        }
    }

    @Override
    public void onBackPressed() {
        FxLogger.info("FxShortVideoRecorderActivity", "onBackPressed");
        // super.onBackPressed is not called, so back closes the screen only if the delegate does
        // so itself.
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    /**
     * Null when onCreate finished early, before the layout was set.
     */
    @Override
    public View getMenuView() {
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started during recording go on to the presenter.
        if (recordController != null) {
            recordController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The draft is saved before closing, so a new launch, which posts this event, does not lose
     * the current session.
     */
    public void onEventMainThread(FinishRecorderEvent event) {
        RecordSessionManager.getInstance().saveDraftNow();
        finish();
    }

    /**
     * Closes without saving a draft, unlike the FinishRecorderEvent handler.
     */
    public void onEventMainThread(ExitRecordEvent event) {
        finish();
    }

    @Override
    protected void applyStatusBar() {
        StatusBarUtils.setLightStatusBar(getWindow(), false);
    }


}
