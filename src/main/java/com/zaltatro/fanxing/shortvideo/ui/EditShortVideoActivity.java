/*
 * Hosts the short-video edit screen. On creation it either sends the user to the splash screen,
 * when AppManager counts one activity or fewer, or loads a RecordSession and hands it, with an
 * attached EditEffectViewImpl, to an EditEffectController. Lifecycle callbacks, back presses and
 * state saving are forwarded to that controller. The session is saved into the state bundle under
 * KEY_SAVE_SESSION_EDIT and read back from there; otherwise it comes from RecordSessionManager,
 * keyed by the launch intent's source number.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.util.StatusBarHeight;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.holder.Placeholder;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.PreviewController;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditEffectController;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditEffectViewImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerImpl;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;

public class EditShortVideoActivity extends BaseActivity {

    /**
     * Starts the editor with no extras, so loadSession falls back to source 3.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditShortVideoActivity.class);
        context.startActivity(intent);
    }
    /**
     * Set only when onCreate gets past the splash check; it stays null otherwise, which is why
     * every forwarded callback checks it first.
     */
    private EditView controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With one activity or fewer the editor is not built: the splash screen is launched and
        // this activity finishes before any layout or controller exists.
        int count = AppManager.getActivityCount();
        if (count <= 1) {
            RecordManagerImpl.launchSplash(this);
            this.finish();
            return;
        }
        setContentView(R.layout.nq);
        View rootView = findView(R.id.ap1);
        View top_layout = findView(R.id.zx);
        // Pads the top bar by the status bar height so its content starts below the status bar.
        top_layout.setPadding(0, StatusBarHeight.getStatusBarHeight(this), 0, 0);
        PreviewController view = new EditEffectViewImpl();
        view.attachView(rootView);
        controller = new EditEffectController(this, loadSession(savedInstanceState), view);
        controller.onCreate();
    }
    @Override
    protected void applyStatusBar() {
        StatusBarUtils.setLightStatusBar(getWindow(),false);
    }
    /**
     * 恢复activity销毁前存储的数据
     */
    private RecordSession loadSession(Bundle savedInstanceState){
        RecordSession session;
        //1：恢复之前
        if (savedInstanceState != null) {
            // Reads what onSaveInstanceState stored under the same key; the result may be null.
            session = (RecordSession) savedInstanceState.getParcelable("KEY_SAVE_SESSION_EDIT");
            // A session with music but no DJ entity gets one rebuilt from its stored audio path,
            // beats, chords and tonality; the intent branch below does the same repair.
            if(session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity mAudioDJEntity = new AudioDJEntity();
                mAudioDJEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(mAudioDJEntity);
            }

            // Hands the restored session to the shared manager so it matches what the controller
            // is given.
            RecordSessionManager.getInstance().updateSession(session);
        } else {
            Intent intent = this.getIntent();
            // Without a key_src extra the source is 3; a null session is passed on to the
            // controller unchanged.
            int src = intent.getIntExtra("key_src", 3);
            session = RecordSessionManager.getInstance().getSessionForSource(src);
            if(session != null && session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity mAudioDJEntity = new AudioDJEntity();
                mAudioDJEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(mAudioDJEntity);
            }
        }
        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null) {
            controller.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (controller != null) {
            controller.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //1：保存编辑参数
        if (controller != null) {
            // Stored under the key loadSession reads, before the superclass writes its own state.
            outState.putParcelable("KEY_SAVE_SESSION_EDIT", controller.getSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) {
            controller.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back never closes the screen by itself; the controller
        // decides, and the event is logged even when the controller is null.
        if (controller != null) {
            controller.onBackKey();
        }
        EventLogger.onEvent("dk_publish_videoeffect_back");
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys change the music stream with the system volume UI and are consumed here; any
        // other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                FxLogger.debug("EditShortVideoActivity", "KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("EditShortVideoActivity", "KEYCODE_VOLUME_UP");
                return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    public void onEventMainThread(Placeholder event) {
        // The draft is saved before finishing, since this path closes the editor without going
        // through the controller.
        RecordSessionManager.getInstance().saveDraftNow();
        finish();
    }
}
