/*
 * Drives the time-effect editing screen: it plays the session's merged video in an SvEditPlayView,
 * records an EffectParam for as long as the user holds an effect, and keeps the
 * PreviewController's progress and effect display in step. Lifecycle calls are forwarded to the
 * PreviewController, and they start or stop auto-save and call-state listening. Playback state is
 * shared through volatile flags (seekReady, seeking, autoPlay, effectPressed) and through
 * playToken. Each scheduleEffects or cancelPending call increments playToken, so effect switches
 * that EffectSyncTask posted for an earlier playback run are dropped. While a Ticker runs, it
 * calls updateProgress, and the constructor snapshots the session's effect state so that
 * confirming the back dialog can restore it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.async.AsyncLoader;
import com.zaltatro.fanxing.shortvideo.async.ResultCallback;
import com.zaltatro.fanxing.shortvideo.controller.IEditPlayer;
import com.zaltatro.fanxing.shortvideo.controller.EffectProvider;
import com.zaltatro.fanxing.shortvideo.controller.PreviewController;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.entity.MediaChangedMsg;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.timer.CountDownTimer;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideoapp.common.CallStateListener;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SoundEffectHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class EditEffectController implements IEditPlayer, CallStateListener.CallStateCallback {
    private Activity activity;
    private CallStateListener callStateListener;
    /**
     * Guards onResume so that setSrc and startAutoSave run once per resume; onPause clears it.
     */
    private volatile boolean resumed = false;
    RecordSession session;
    private Dialog backDialog;
    private Dialog convertDialog;
    SvEditPlayView editPlayView;
    /**
     * False until the first seek after prepare completes, and false again from playback completion
     * until the seek back to 0 finishes.
     */
    private volatile boolean seekReady;
    /**
     * True from issuing a seek until onSeekComplete; while it is set, updateProgress does not push
     * the player position to the preview.
     */
    private volatile boolean seeking = false;
    private EffectProvider effectProvider;
    private SeekBar seekBar;
    /**
     * -1 means no time effect; onEffectPressed sets it, and pausePlay and onPrepared reset it to
     * -1.
     */
    private volatile int effectType;
    /**
     * False while an effect is held; EffectSyncTask and EffectSetRunnable apply scheduled effects
     * only when it is true, so the held effect is not overwritten.
     */
    volatile boolean autoPlay = true;
    private volatile boolean effectPressed = false;
    /**
     * Set when an effect is finished or removed; onBack uses it to decide between a confirmation
     * dialog and finishing at once.
     */
    private boolean effectEdited = false;
    private int mode = 1;
    /**
     * index, nodes and effectList hold the snapshot taken by loadSession, and the back dialog's
     * positive button writes them back into the session.
     */
    private int index = 0;
    private TreeSet<RecordSession.EffectNode> nodes = null;
    private ArrayList<EffectParam> effectList = null;
    private Ticker ticker;
    private long duration;
    private PreviewController previewController;

    /**
     * previewController must not be null, because bindController is called on it here without a
     * check.
     */
    public EditEffectController(Activity activity, RecordSession session, PreviewController previewController) {
        this.session = session;
        if (session != null && session.getDJEntity() != null) {
            // The DJ entity's init flag is cleared before editing starts.
            session.getDJEntity().setHasInit(false);
        }
        loadSession(session);
        this.activity = activity;
        // Runnables posted by EffectSyncTask run on the UI thread through this handler, and
        // cancelPending clears them all at once.
        this.handler = new Handler(Looper.getMainLooper());
        this.effectType = -1;
        effectProvider = new EffectResourceProvider(activity);
        this.previewController = previewController;
        previewController.bindController(this);
        callStateListener = new CallStateListener(activity, this);

    }

    // Keeps a copy of the session's effect state so it can be restored when leaving without saving.
    private void loadSession(RecordSession session) {
        if (session == null) {
            return;
        }
        this.index = session.getIndex();
        // New collections are built, so later additions or removals in the session leave the
        // snapshot unchanged; the element objects are shared, so end-time changes on an existing
        // EffectParam show in both.
        this.nodes = new TreeSet<RecordSession.EffectNode>(session.getNodes());
        this.effectList = new ArrayList<EffectParam>(session.getEffectList());
    }

    @Override
    public void onCreate() {
        // Registration lets onEventMainThread receive MediaChangedMsg; onDestroy unregisters.
        EventBus.getDefault().register(this);
        FxLogger.debug("IEditEffectController", "onCreate");
    }

    @Override
    public void onResume() {
        FxLogger.debug("IEditEffectController", "onResume " + this);

        // The preview is resumed before the resumed guard, so it is forwarded on every call,
        // including repeated ones from onCallIdle.
        if (this.previewController != null) {
            previewController.onResume();
        }
        if (this.resumed) {
            return;
        }
        resumed = true;
        this.session.setSrc(3);
        RecordSessionManager.getInstance().startAutoSave();

    }

    private void startCallStateListener() {
        if (this.callStateListener != null) {
            this.callStateListener.startListening();
        }
    }

    private void stopCallStateListener() {
        if (this.callStateListener != null) {
            this.callStateListener.stopListening();
        }
    }

    /**
     * EventBus delivers this on the main thread; rebinding makes the preview controller pick up
     * the changed media.
     */
    public void onEventMainThread(MediaChangedMsg e) {
        FxLogger.debug("IEditEffectController", "MediaChangedMsg");
        previewController.bindController(this);
    }

    @Override
    public void onPause() {
        FxLogger.debug("IEditEffectController", "onPause");
        resumed = false;

        if (this.previewController != null) {
            previewController.onPause();
        }
        RecordSessionManager.getInstance().stopAutoSave();
        // Pausing also cancels pending effect switches, stops the ticker and resets the effect to
        // none.
        pausePlay();
    }

    @Override
    public void onRestart() {
        FxLogger.debug("IEditEffectController", "onRestart");
    }

    @Override
    public void onStart() {
        FxLogger.debug("IEditEffectController", "onStart");

        if (this.previewController != null) {
            previewController.onStart();
        }
        startCallStateListener();
    }

    @Override
    public void onStop() {
        FxLogger.debug("IEditEffectController", "onStop");


        if (this.previewController != null) {
            previewController.onStop();
        }
        stopCallStateListener();
    }

    @Override
    public void onDestroy() {
        FxLogger.debug("IEditEffectController", "onDestroy");
        EventBus.getDefault().unregister(this);
        if (this.previewController != null) {
            previewController.onDestroy();
        }
        if (editPlayView != null) {
            editPlayView.stop();
        }
        // The ticker and dialog are released so that neither outlives the activity.
        stopTimer();
        dismissBackDialog();
        if (handler != null) {
            // A null token removes every pending effect switch posted on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackKey() {
        if (this.previewController != null) {
            previewController.onBackPressed();
        }
        onBack();
    }

    @Override
    public void onBack() {
        // Unsaved effect changes need confirmation, because leaving restores the snapshot and
        // discards them.
        if (effectEdited) {
            showBackConfirm();
        } else {
            finishActivity();
        }
    }

    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * seekReady is set only in onSeekComplete. Seek-bar touches are therefore ignored until the seek
     * to 0 after prepare has finished.
     */
    public boolean isSeekReady() {
        return seekReady;
    }


    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public List<EffectParam> getEffectList() {
        return session.getEffectList();
    }

    private void setEffectType(int type) {
        effectType = type;
    }

    @Override
    public EffectProvider getEffectProvider() {
        return effectProvider;
    }

    /**
     * With resetEffect true, normal playback resumes: the seek bar is enabled, the effect at the
     * current position is applied, and future switches are scheduled. With false, as from
     * onEffectPressed, the seek bar is disabled and pending switches are cancelled.
     */
    @Override
    public void startPlay(boolean resetEffect) {
        FxLogger.debug("IEditEffectController", "startPlay, current pos :" + editPlayView.getCurrentPosition());

        if (seekBar != null) {
            seekBar.setEnabled(resetEffect);
        }
        if (resetEffect) {
            // The probe node starts one past the player position, for example 1001 when the player
            // is at 1000.
            int currentEffect = session.checkEffectType(new RecordSession.EffectNode(-1, editPlayView.getCurrentPosition() + 1));
            FxLogger.debug("IEditEffectController", "start play with effect :" + currentEffect);
            editPlayView.getEditEffectWrapper().setTimeEffect(currentEffect);
        }
        previewController.showLoading(false);
        cancelPending();
        if (resetEffect) {
            scheduleEffects();
        }else{
            cancelPending();
        }
        if (editPlayView != null) {
            // The controller's effectType is applied last; while an effect is held, it is that
            // effect's type.
            editPlayView.getEditEffectWrapper().setTimeEffect(effectType);
            editPlayView.start();
        }
        startTimer();
        previewController.setPlaying(true);
    }

    /**
     * Any previous ticker is cancelled first, so only one ticker drives updateProgress at a time.
     */
    private void startTimer() {
        if (ticker != null) {
            ticker.cancel();
        }
        (ticker = new Ticker(20000000L, 50L)).start();
    }

    private void stopTimer() {
        if (ticker != null) {
            ticker.cancel();
        }
    }

    // Bumps the token so effect switches posted for an earlier playback run are ignored.
    private void scheduleEffects() {
        playToken++;
        // EffectSyncTask captures playToken in its constructor, so the increment must happen
        // before the task is created.
        AsyncLoader.loadIfValid(this, new EffectSyncTask(this), new ResultCallback<Void>() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onResult(Void data) {

            }
        });
    }

    /**
     * Incremented by scheduleEffects and cancelPending and compared against each task's
     * startToken; it is volatile because the task reads it.
     */
    volatile long playToken;
    Handler handler;

    /**
     * Removing posted runnables alone would not stop a task that is already computing; the token
     * increment also voids the runnables that task posts afterwards.
     */
    private void cancelPending() {
        playToken++;
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(null);
    }

    @Override
    public void pausePlay() {
        FxLogger.debug("IEditEffectController", "pausePlay");
        if (editPlayView != null) {
            editPlayView.pause();
        }
        cancelPending();
        stopTimer();

        // The effect returns to -1, so a paused frame shows no time effect.
        setEffectType(-1);
        if (editPlayView != null) {
            editPlayView.getEditEffectWrapper().setTimeEffect(effectType);
        }
        if (seekBar != null) {
            refreshProgress(seekBar.getProgress(), true);
        }
        if (previewController != null) {
            previewController.setPlaying(false);
        }
        if (seekBar != null) {
            seekBar.setEnabled(true);
        }
    }

    /**
     * The session's current effect is removed, and the player seeks to the end time of the effect
     * that is current afterwards, or to 0 if none remain; for example, a remaining effect ending
     * at 4000 gives a seek to 4000.
     */
    @Override
    public void removeEffect() {
        FxLogger.debug("IEditEffectController", "removeEffect");
        EffectParam ep = session.getCurrentEffect();
        if (ep != null) {
            FxLogger.debug("IEditEffectController", "current end time : " + ep.getmEndTime());
            effectEdited = true;
            session.removeEffect(ep);
            ep = session.getCurrentEffect();
            if (ep != null) {
                FxLogger.debug("IEditEffectController", "after remove end time : " + ep.getmEndTime());
                int seekTo = ep.getmEndTime();
                seekAndRefresh(seekTo);
            } else {
                FxLogger.debug("IEditEffectController", "after remove effect is empty. seek to 0");
                seekAndRefresh(0);
            }
        }
        previewController.refreshEffects();
    }

    /**
     * seeking stays true until onSeekComplete, so the ticker cannot overwrite the new progress
     * with a stale position.
     */
    private void seekAndRefresh(int seekTo) {
        seeking = true;
        editPlayView.seekTo(seekTo);
        previewController.setProgress(seekTo);
        previewController.refreshEffects();
        refreshProgress(seekTo, true);
    }

    /**
     * The view must be an SvEditPlayView, because it is cast here. Prepare seeks to 0; that seek's
     * completion sets seekReady and pauses; playback completion finishes any held effect and seeks
     * back to 0.
     */
    @Override
    public void setPlayerView(EditPlayerView surfaceView) {
        FxLogger.debug("IEditEffectController", "setPlayerView");

        editPlayView = (SvEditPlayView) surfaceView;
        surfaceView.setVisibility(View.VISIBLE);
        // The return value is ignored; the call matters for clearing the session's addDJAudio flag
        // when no DJ source exists.
        checkDjAudio(getSession().isAddDJAudio());
        SoundEffectHelper.getInstance().addAccompanyBackground(editPlayView, session);
        SVFilterDataEntity filterData = session.getFilterData();
        if (filterData != null) {
            editPlayView.getEditEffectWrapper().filterSetOnlyOne(filterData.getModel(), filterData.getAndroid_strength());
        }
        String playSource = session.getMergePath();
        editPlayView.setDataSource(playSource);
        FxLogger.debug("IEditEffectController", "setPlaySource:" + playSource);

        editPlayView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                FxLogger.debug("IEditEffectController", "onPrepared");
                if (previewController != null) {
                    // The duration is cached for onCompletion, which uses it as the end time of an
                    // effect still held at the end.
                    duration = editPlayView.getDuration();
                    previewController.setDuration(duration);
                }
                editPlayView.setVisibility(View.VISIBLE);
                setEffectType(-1);
                editPlayView.getEditEffectWrapper().setTimeEffect(effectType);
                refreshProgress(-1, true);
                updateProgress();
                // This seek triggers onSeekComplete, which sets seekReady and then pauses, since the
                // player is not started yet.
                editPlayView.seekTo(0);
            }
        });


        editPlayView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer player) {
                FxLogger.debug("IEditEffectController", "OnCompletionListener onCompletion");
                seekReady = false;
                if (effectPressed) {
                    effectPressed = false;
                    autoPlay = true;
                    if (seekBar != null) {
                        seekBar.setEnabled(true);
                    }
                    // An effect held until the end gets the full duration as its end time, for
                    // example 15000 for a video of that length.
                    int currentPosition = (int) duration;
                    EffectParam ep = session.getCurrentEffect();
                    if (ep != null) {
                        effectEdited = true;
                        ep.setmEndTime(currentPosition);
                        session.addEffectNode(ep);
                    }
                    previewController.setProgress((int) duration);
                    previewController.refreshEffects();
                }
                editPlayView.seekTo(0);
                // seekBar is read here and in onSeekComplete without a null check, so setSeekBar
                // must be called before playback callbacks arrive.
                seekBar.setProgress(0);
            }
        });
        editPlayView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer player) {
                FxLogger.debug("zgq", "onSeekComplete");
                seeking = false;
                seekReady = true;

                if (seekBar != null) {
                    seekBar.setEnabled(true);
                }
                // Switches posted for the old position are discarded; playback either pauses or
                // reschedules from the new position.
                cancelPending();
                if (previewController != null) {
                    previewController.setProgress(seekBar.getProgress());
                }
                // A seek while an effect is held (autoPlay false), or while the player is stopped,
                // ends in a pause.
                if (!autoPlay || !isPlaying()) {
                    pausePlay();
                } else {
                    scheduleEffects();
                }
                refreshProgress(seekBar.getProgress(), true);
            }
        });

    }

    @Deprecated
    private void refreshProgress(int currentProgress, boolean back) {
        previewController.showLoading(false);
    }


    @Override
    public void save() {
        FxLogger.debug("IEditEffectController", "save");
        finishConvert();
    }

    /**
     * Unlike the back path, the snapshot is not restored, so the session keeps the edited effects;
     * auto-save is restarted before finishing.
     */
    private void finishConvert() {
        FxLogger.debug("IEditEffectController", "convert completed.");
        if (convertDialog != null) {
            convertDialog.dismiss();
        }
        RecordSessionManager.getInstance().startAutoSave();
        getActivity().finish();
    }

    @Override
    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public boolean isPlaying() {
        if (editPlayView != null) {
            return editPlayView.isPlaying();
        }
        return false;
    }

    /**
     * The effect starts at the larger of the player position and the seek bar progress; for
     * example, a player at 1200 and a bar at 1500 give a start of 1500. Start and end begin equal,
     * and updateProgress stretches the end.
     */
    @Override
    public void onEffectPressed(int effectType) {
        FxLogger.debug("IEditEffectController", "onEffectItemPressed :" + effectType);

        effectPressed = true;
        if (seekBar != null) {
            seekBar.setEnabled(false);
        }
        this.effectType = effectType;
        autoPlay = false;
        int timeStamp = editPlayView.getCurrentPosition();
        int seekBarProgress = seekBar.getProgress();
        if (timeStamp < seekBarProgress) {
            timeStamp = seekBarProgress;
        }
        EffectParam ep = new EffectParam(effectType, timeStamp, timeStamp);

        session.addEffect(ep);
        startPlay(false);
    }

    @Override
    public void onEffectReleased() {
        FxLogger.debug("IEditEffectController", "onEffectItemReleased");
        // A release without a matching press, or after completion or a touch on the seek bar has
        // already ended the effect, is ignored.
        if (!effectPressed) {
            return;
        }
        effectPressed = false;
        autoPlay = true;
        if (seekBar != null) {

            seekBar.setEnabled(true);
        }
        // Pausing first fixes the player position, and that position then becomes the effect's end
        // time.
        pausePlay();
        int currentPosition = editPlayView.getCurrentPosition();
        EffectParam ep = session.getCurrentEffect();
        if (ep != null) {
            effectEdited = true;
            ep.setmEndTime(currentPosition);
            session.addEffectNode(ep);
        }
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public boolean isEffectPressed() {
        return effectPressed;
    }

    @Override
    public boolean hasEffects() {
        if (getSession() != null) {
            return getSession().hasEffect();
        }
        return false;
    }

    /**
     * Runs on each ticker tick.
     */
    private void updateProgress() {
        if (editPlayView != null) {
            int currentPosition = editPlayView.getCurrentPosition();
            if (!seeking) {
                previewController.setProgress(currentPosition);
            }
            // While an effect is held down, stretch its end time to the current position.
            if (isPlaying() && !autoPlay) {
                currentPosition = editPlayView.getCurrentPosition();
                EffectParam ep = session.getCurrentEffect();
                if (ep != null) {
                    ep.setmEndTime(currentPosition);
                }
            }
            previewController.refreshEffects();
        }
    }

    /**
     * The seek happens when the touch starts, at the bar's current progress; touches before
     * seekReady have no effect.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (isSeekReady()) {
            FxLogger.debug("IEditEffectController", "seek to " + seekBar.getProgress());
            if (this.seekBar == null) {
                this.seekBar = seekBar;
            }
            seeking = true;
            editPlayView.seekTo(seekBar.getProgress());
            refreshProgress(seekBar.getProgress(), true);
            if (isPlaying()) {
                startTimer();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lifting the finger from the seek bar while an effect is held ends that effect at the
        // current position.
        if (effectPressed) {
            effectPressed = false;
            autoPlay = true;
            if (this.seekBar != null) {
                this.seekBar.setEnabled(true);
            }
            pausePlay();
            int currentPosition = editPlayView.getCurrentPosition();
            EffectParam ep = session.getCurrentEffect();
            if (ep != null) {
                ep.setmEndTime(currentPosition);
                session.addEffectNode(ep);
            }
        }
        stopTimer();
    }

    @Override
    public boolean isValid() {
        // Valid only while the activity exists and is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }


    /**
     * Call state reuses the lifecycle paths: an active call pauses playback, and idle runs
     * onResume again, which the resumed flag guards.
     */
    @Override
    public void onCallIdle() {
        onResume();
    }

    @Override
    public void onCallActive() {
        onPause();
    }

    private boolean hasDjSource() {
        if (this.getSession() != null && this.getSession().getDJEntity() != null
                && this.getSession().getDJEntity().hasDJSource()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a DJ source exists and accompaniment is off; otherwise it returns the
     * negation of the argument. It clears addDJAudio when there is no DJ entity or no DJ source.
     */
    private boolean checkDjAudio(boolean isOpenCustomMusic) {
        if (this.getSession() == null) {
            return !isOpenCustomMusic;
        }

        if (this.getSession().getDJEntity() == null) {
            this.getSession().setAddDJAudio(false);
            return !isOpenCustomMusic;
        }

        if (!hasDjSource()) {
            this.getSession().setAddDJAudio(false);
            return !isOpenCustomMusic;
        }

        if (this.getSession().isOpenAccompany()) {
            return !isOpenCustomMusic;
        }
        return true;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void showBackConfirm() {
        // The positive button restores the snapshot taken in the constructor and finishes; the
        // negative button only dismisses. The dialog is kept so onDestroy can dismiss it.
        backDialog = DialogUtils.showTwoButtonDialogOptions(this.activity, null,
                "当前特效将被清除，是否继续返回", "返回",
                this.activity.getString(R.string.a9c), false, true,
                new DialogUtils.ButtonListener() {

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        if (session != null) {
                            session.setIndex(index);
                            session.setEffectList(effectList);
                            session.setNodes(nodes);
                        }
                        finishActivity();
                    }
                });
    }

    public void dismissBackDialog() {
        if (backDialog != null) {
            backDialog.dismiss();
            backDialog = null;
        }
    }

    private class Ticker extends CountDownTimer {
        public Ticker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        /**
         * Each tick refreshes the progress display and, while an effect is held, its end time.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            EditEffectController.this.updateProgress();
        }
    }
}
