/*
 * Hosts the publish/edit screen for a recorded short video. onCreate closes or redirects when
 * AppManager reports at most one activity, storage read permission is missing or no RecordSession
 * can be found. Only after those checks does it inflate the layout and build an
 * SvPreviewEditDelegate with its SvPreviewEditPresenter. The presenter then receives surface
 * readiness, activity results and state saving, while back presses go to the base delegate and the
 * volume keys are handled here. The session survives recreation through one bundle key, written in
 * onSaveInstanceState and read back in resolveSession.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityContract;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerImpl;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.event.PublishCloseEvent;
import com.zaltatro.fanxing.shortvideo.preview.SvPreviewEditDelegate;
import com.zaltatro.fanxing.shortvideo.preview2.SvPreviewEditPresenter;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.statusbar.util.StatusBarHeight;

/**
 * 发布编辑页
 */
public class PublishShortVideoActivity extends BaseActivity {

    /**
     * Null until initPreview runs, and it stays null whenever onCreate returns early, which is why
     * every use below checks it first.
     */
    private RecordActivityContract.RecordActivityPresenter presenter;
    /**
     * Top menu container, pushed down by the status-bar height in onCreate and handed out through
     * getMenuView.
     */
    private View menuView;
    private SvPreviewEditDelegate delegate;

    public static void launch(Context context) {
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as launch but adds the from_record_page flag; this activity's intent is later passed
     * whole to SvPreviewEditPresenter.
     */
    public static void launchFromRecord(Context context) {
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        intent.putExtra("from_record_page", true);
        context.startActivity(intent);
    }

    @Override
    protected void applyStatusBar() {
        StatusBarUtils.setLightStatusBar(getWindow(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With at most one activity tracked by AppManager, the splash screen is started through
        // RecordManagerImpl and this page closes without building any UI.
        int activityCount = AppManager.getActivityCount();
        if (activityCount <= 1) {
            RecordManagerImpl.launchSplash(this);
            finish();
            return;
        }

        // Without read access to external storage the screen closes at once; no permission request
        // is made here.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The session is only checked for presence here; the presenter is built from the same
        // bundle and intent rather than from this object.
        RecordSession session = resolveSession(savedInstanceState);
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.ob);
        menuView = findView(R.id.arv);
        // Top padding equal to the status bar height keeps the menu content below the status bar.
        menuView.setPadding(0, StatusBarHeight.getStatusBarHeight(this), 0, 0);
        initPreview(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public View getMenuView() {
        return menuView;
    }

    private void initPreview(Bundle savedInstanceState) {
        delegate = new SvPreviewEditDelegate(this);
        presenter = new SvPreviewEditPresenter(delegate, savedInstanceState, getIntent());
        registerEvent(delegate);
    }

    @Override
    protected void onDelegatesReady() {
        // Presenter is null when onCreate returned early, so surface creation is forwarded only
        // once initPreview has run.
        if (presenter != null) {
            presenter.onSurfaceViewCreated();
        }
    }

    /**
     * 还原或者获取会话
     */
    private RecordSession resolveSession(Bundle savedInstanceState) {
        // On recreation the session comes from the bundle key written by onSaveInstanceState;
        // otherwise it is looked up by the key_src extra. In both branches a session that has
        // music but no DJ entity gets one rebuilt from its audio path, beats, chords and tonality.
        RecordSession session;
        if (savedInstanceState != null) {
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_PUBLISH");
            if (session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity djEntity = new AudioDJEntity();
                djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(djEntity);
            }
            // Only the restored branch writes back to RecordSessionManager, and it does so whether
            // or not the bundle held a session.
            RecordSessionManager.getInstance().updateSession(session);
        } else {
            // Source 4 is used when the launching intent carries no key_src extra.
            int source = getIntent().getIntExtra("key_src", 4);
            session = RecordSessionManager.getInstance().getSessionForSource(source);
            if (session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity djEntity = new AudioDJEntity();
                djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(djEntity);
            }
        }
        return session;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            // Stored under the same key that resolveSession reads, before super saves the rest of
            // the state.
            outState.putParcelable("KEY_SAVE_SESSION_PUBLISH", presenter.getRecordSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so leaving the screen depends entirely on the base
        // delegate's handling.
        if (getDelegate() != null) {
            getDelegate().onBackPressed();
        }
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Volume up and down change the music stream with the system volume UI and return true so
        // the key is consumed; every other key goes to the base handler.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                FxLogger.log("PublishShortVideoActivity", "KEYCODE_VOLUME_UP");
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                FxLogger.log("PublishShortVideoActivity", "KEYCODE_VOLUME_DOWN");
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
            default: {
                break;
            }
        }
        return super.onKeyEvent(keyCode, event);
    }

    public void onEventMainThread(PublishCloseEvent event) {
        // The draft save is requested before finish, so it happens while the activity still
        // exists.
        RecordSessionManager.getInstance().saveDraftNow();
        finish();
    }


}
