/*
 * Keeps one shared recording session per process and persists it in two ways: a JSON snapshot in
 * shared preferences keyed by the user id, and a VideoDraft handed to DraftManager. Callers obtain
 * or install the session, call startAutoSave so a main-thread task re-saves every 10 seconds, and
 * end with stopAutoSave or release. The flags sessionSaved, draftSaved and stopped decide whether
 * a save writes anything and whether the draft survives clearing. It also checks that a saved
 * session's files still exist, asks whether to resume it, and launches the matching activity
 * stack.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.guide.GuideQueue;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundSettingsFragment;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;

import java.util.Iterator;

public class RecordSessionManager {
    private int msource;
    private Dialog exitDialog;
    /**
     * Draft that mirrors the current session; null means the next save builds a new one.
     */
    private VideoDraft draft;
    /**
     * Preferences file holding the session's JSON snapshot under the key made of the user id
     * followed by "session"; filled lazily by getSharedPrefs.
     */
    private SharedPreferences cachedSessionPrefs;
    private Dialog saveDialog;
    /**
     * Separate preferences file used only for the first-open flag.
     */
    private SharedPreferences sessionPrefs;
    private static volatile RecordSessionManager instance;
    /**
     * Shared main-looper handler that runs the auto-save task; stopAutoSave wipes everything
     * posted to it.
     */
    private static volatile Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, saveDraft does nothing. It is set once the session has been cleared or explicitly
     * saved, and reset by getSessionForSource, setSession and replaceSession.
     */
    private volatile boolean sessionSaved = false;
    private volatile boolean autoSaving = false;
    /**
     * True when the session was installed from a draft or has been explicitly saved as one. It
     * lets saveDraft push to DraftManager and lets clearCache keep the draft.
     */
    private boolean draftSaved = false;
    /**
     * Set by release to end auto-saving; cleared again when a session is obtained fresh or
     * installed.
     */
    private volatile boolean stopped = false;
    private RecordSession session;
    // Saves the draft and reschedules itself every 10 seconds while auto-saving is on.
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            // Returning here without re-posting ends the loop once release has run.
            if (RecordSessionManager.this.stopped) {
                return;
            }
            RecordSessionManager.this.saveDraft();
            if (RecordSessionManager.this.autoSaving) {
                // Removing first keeps a single pending copy even if startAutoSave posted the task
                // again, so saves stay 10 seconds apart.
                RecordSessionManager.mainHandler.removeCallbacks(this);
                RecordSessionManager.mainHandler.postDelayed(this, 10000);
            }
        }
    };

    private RecordSessionManager() {
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the published instance
     * visible to other threads.
     */
    public static RecordSessionManager getInstance() {
        if (instance == null) {
            synchronized (RecordSessionManager.class) {
                if (instance == null) {
                    instance = new RecordSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the stored snapshot and lets the session go, deleting its draft unless the branch
     * below keeps it. Whether or not a session was held, sessionSaved becomes true, so auto-save
     * writes nothing until a session is obtained or installed again.
     */
    public final synchronized void clearAllCache(boolean deleteDraft) {
        RecordSession recordSession = this.session;
        if (recordSession != null) {
            FxLogger.debug("SessionManager", "clear all cache.");
            getSharedPrefs();
            clearSpCache();
            // A session that came from a draft keeps that draft unless the caller asks to delete it;
            // otherwise its caches are cleared and the draft is deleted.
            if (this.draftSaved && !deleteDraft) {
                this.session = null;
            } else {
                recordSession.clearCaches();
                VideoDraft videoDraft = this.draft;
                if (videoDraft != null) {
                    FxLogger.debug("SessionManager", "draft not null.");
                    // The session reference stays set until DraftManager reports the deletion,
                    // whatever its success.
                    DraftManager.getInstance().deleteDraftAsync(videoDraft, new DraftManager.NoOpDraftListener() {
                        @Override
                        public void onDraftDeleted(boolean success, VideoDraft videoDraft) {
                            super.onDraftDeleted(success, videoDraft);
                            RecordSessionManager.this.session = null;
                        }
                    });
                } else {
                    this.session = null;
                }
            }
            this.sessionSaved = true;
            return;
        }
        this.sessionSaved = true;
    }

    public void clearCacheAndDraft() {
        clearAllCache(true);
    }

    public void clearCache() {
        clearAllCache(false);
    }

    /**
     * Does nothing after release until a new session resets stopped. The task is posted at once,
     * so the first save runs on the main thread's next turn rather than after 10 seconds.
     */
    public final void startAutoSave() {
        if (!this.stopped) {
            this.autoSaving = true;
            mainHandler.post(this.autoSaveTask);
        }
    }

    public final void stopAutoSave() {
        this.autoSaving = false;
        // One last save before the pending task is removed, so edits since the last tick are kept
        // unless sessionSaved is set.
        saveDraft();
        // Removes the pending auto-save task along with anything else posted to this private
        // handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        // Set before stopping so that a task already queued returns without saving or re-posting.
        // The final save in stopAutoSave still runs, because saveDraft does not check this flag.
        this.stopped = true;
        stopAutoSave();
    }

    /**
     * Sources 9, 8, 2 and 1 always get a fresh session; any other source reuses the current one
     * unless it has expired. For example, source 3 with a live session gets it back unchanged,
     * source 3 with no session gets null, and source 1 discards whatever was held. A fresh session
     * starts with no draft and all flags cleared.
     */
    public RecordSession getSessionForSource(int source) {
        this.msource = source;
        FxLogger.debug("SessionManager", "msource " + source);
        if (!(source == 9 || source == 8 || source == 2 || source == 1)) {
            RecordSession recordSession = this.session;
            if (recordSession == null || !recordSession.isExpired()) {
                this.sessionSaved = false;
                return this.session;
            }
        }
        FxLogger.debug("SessionManager", "msource inner " + source);
        if (this.session != null) {
            FxLogger.debug("SessionManager", "session expired: " + this.session.isExpired());
            this.session = null;
        }
        getSharedPrefs();
        this.session = new RecordSession();
        this.draft = null;
        this.draftSaved = false;
        this.stopped = false;
        this.sessionSaved = false;
        return this.session;
    }

    /**
     * Returns the persisted JSON snapshot for the logged-in user, not the in-memory session, and
     * removes that snapshot after reading it.
     */
    public RecordSession getCurrentSession() {
        return getSessionOrCache(true);
    }

    /**
     * Returns null when nobody is logged in, when no snapshot is stored, or when the snapshot
     * fails to parse.
     */
    public RecordSession getSessionOrCache(boolean clearAfterRead) {
        if (!LoginSession.isLoggedIn()) {
            return null;
        }
        RecordSession cachedSession = loadSession(LoginSession.getUserId());
        FxLogger.debug("SessionManager", "clear sp cache.");
        if (clearAfterRead) {
            clearSpCache();
        }
        return cachedSession;
    }

    /**
     * Installs a session that came from a draft. The snapshot is removed, and draftSaved is set so
     * later saves go to DraftManager. The draft is cleared, so the next save builds a new
     * VideoDraft around this session.
     */
    public void setSession(RecordSession recordSession) {
        getSharedPrefs();
        FxLogger.debug("SessionManager", "clear sp cache.");
        clearSpCache();
        this.session = recordSession;
        this.draft = null;
        this.sessionSaved = false;
        this.draftSaved = true;
        this.stopped = false;
    }

    private void clearSpCache() {
        getSharedPrefs();
        String key = LoginSession.getUserId() + "session";
        // commit writes synchronously, so the snapshot is gone before this returns.
        this.cachedSessionPrefs.edit().remove(key).commit();
    }

    private void saveSessionToSp(RecordSession recordSession) {
        getSharedPrefs();
        String key = LoginSession.getUserId() + "session";
        // apply writes in the background; the key matches the one used by clearSpCache and
        // loadSession.
        this.cachedSessionPrefs.edit().putString(key, JsonUtils2.toJson(recordSession)).apply();
    }

    /**
     * Same as setSession, but returns the installed session and returns null when given null.
     */
    public RecordSession replaceSession(RecordSession recordSession) {
        if (recordSession == null) {
            return null;
        }
        if (this.session != null) {
            this.session = null;
        }
        getSharedPrefs();
        FxLogger.debug("SessionManager", "clear sp cache.");
        clearSpCache();
        this.session = recordSession;
        this.draft = null;
        this.sessionSaved = false;
        this.draftSaved = true;
        this.stopped = false;
        return this.session;
    }

    /**
     * Merges the given session into the current one through RecordSession.update, or adopts it
     * when none is held.
     */
    public final void updateSession(RecordSession recordSession) {
        RecordSession current = this.session;
        if (current != null) {
            current.update(recordSession);
        } else {
            this.session = recordSession;
        }
    }

    public void clearEffect() {
        RecordSession recordSession = this.session;
        if (recordSession != null) {
            recordSession.clearEffect();
        }
    }

    public void clearAE() {
        RecordSession recordSession = this.session;
        if (recordSession != null) {
            recordSession.clearAE();
        }
    }

    /**
     * Set by setSession, replaceSession or a successful saveDraftAsync; cleared when
     * getSessionForSource starts a fresh session.
     */
    public boolean isSessionDraft() {
        return this.draftSaved;
    }

    /**
     * Auto-save step, skipped when sessionSaved is set. Otherwise it always refreshes the JSON
     * snapshot and builds or updates the draft, but hands the draft to DraftManager only when
     * draftSaved is true. So a session never saved as a draft is kept only as a snapshot. The
     * cover path is set only when the draft is first built here.
     */
    private synchronized void saveDraft() {
        if (this.sessionSaved) {
            return;
        }
        FxLogger.debug("SessionManager", "saving draft.");
        getSharedPrefs();
        RecordSession recordSession = this.session;
        if (recordSession != null) {
            saveSessionToSp(recordSession);
            if (this.draft == null) {
                VideoDraft videoDraft = new VideoDraft();
                this.draft = videoDraft;
                videoDraft.setSession(this.session);
                this.draft.setUserId(LoginSession.getUserId());
                this.draft.setCoverPath(this.session.getVideoCover());
            } else {
                this.draft.setSession(recordSession);
            }
            if (this.draftSaved) {
                DraftManager.getInstance().saveDraftAsync(this.draft, false, null);
            }
        }
    }

    /**
     * Like saveDraft, but ignores sessionSaved and draftSaved, so the draft always goes to
     * DraftManager; a draft built here gets no cover path.
     */
    public void saveDraftNow() {
        getSharedPrefs();
        RecordSession recordSession = this.session;
        if (recordSession != null) {
            saveSessionToSp(recordSession);
            VideoDraft videoDraft = this.draft;
            if (videoDraft == null) {
                VideoDraft newDraft = new VideoDraft();
                this.draft = newDraft;
                newDraft.setSession(this.session);
                this.draft.setUserId(LoginSession.getUserId());
            } else {
                videoDraft.setSession(recordSession);
            }
            DraftManager.getInstance().saveDraftAsync(this.draft, false, null);
        }
    }

    /**
     * Deletes the current draft, if there is one, in the background.
     */
    public void deleteDraft() {
        VideoDraft videoDraft = this.draft;
        if (videoDraft != null) {
            DraftManager.getInstance().deleteDraftAsync(videoDraft, null);
        }
    }

    /**
     * Explicit save: the snapshot is removed and sessionSaved is set before the async save, so
     * auto-save stops writing. The listener hears the result first, and only on success is the
     * session dropped and draftSaved set.
     */
    public void saveDraftAsync(final DraftManager.DraftListener draftListener) {
        RecordSession recordSession = this.session;
        if (recordSession != null) {
            FxLogger.debug("SessionManager", "clear sp cache.");
            getSharedPrefs();
            clearSpCache();
            this.sessionSaved = true;
            if (this.draft == null) {
                VideoDraft videoDraft = new VideoDraft();
                this.draft = videoDraft;
                videoDraft.setSession(this.session);
                this.draft.setUserId(LoginSession.getUserId());
                this.draft.setCoverPath(this.session.getVideoCover());
            } else {
                this.draft.setSession(recordSession);
                this.draft.setUserId(LoginSession.getUserId());
                this.draft.setCoverPath(this.session.getVideoCover());
            }
            DraftManager.getInstance().saveDraftAsync(this.draft, true, new DraftManager.NoOpDraftListener() {
                @Override
                public void onDraftSaved(boolean success, VideoDraft videoDraft) {
                    if (draftListener != null) {
                        draftListener.onDraftSaved(success, videoDraft);
                    }
                    if (success) {
                        RecordSessionManager.this.session = null;
                        RecordSessionManager.this.draftSaved = true;
                    }
                }
            });
        }
    }

    /**
     * Reads the snapshot stored under userId followed by "session". Missing or unparsable JSON
     * gives null, and a parse error is only printed.
     */
    private RecordSession loadSession(long userId) {
        RecordSession fromJson = null;
        getSharedPrefs();
        String json = this.cachedSessionPrefs.getString(userId + "session", null);
        if (json != null) {
            try {
                fromJson = JsonUtils2.fromJson(json, RecordSession.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fromJson;
    }

    /**
     * Opens both preference files on first use. Callers invoke it for that side effect before
     * touching cachedSessionPrefs, which it does not return.
     */
    private SharedPreferences getSharedPrefs() {
        if (this.sessionPrefs == null) {
            synchronized (RecordSessionManager.class) {
                this.sessionPrefs = AppManager.getApplication().getSharedPreferences("short_record_session", Context.MODE_PRIVATE);
                this.cachedSessionPrefs = AppManager.getApplication().getSharedPreferences("cached_session", Context.MODE_PRIVATE);
            }
        }
        return this.sessionPrefs;
    }

    /**
     * Returns true only while the stored flag is still unset, then stores false, so every later
     * call returns false.
     */
    public boolean isFirstOpen() {
        getSharedPrefs();
        boolean firstOpen = this.sessionPrefs.getBoolean("is_first_open", true);
        this.sessionPrefs.edit().putBoolean("is_first_open", false).apply();
        return firstOpen;
    }

    /**
     * A valid, unexpired session leads to the save-draft dialog and a return of true. Otherwise a
     * draft built around the session is deleted in the background and false is returned. Null
     * gives false without touching any draft.
     */
    public boolean resumeSession(Activity activity, RecordSession recordSession, DialogUtils.ButtonListener buttonListener) {
        if (recordSession == null) {
            return false;
        }
        if (isSessionValid(recordSession) && !recordSession.isExpired()) {
            dispatchOpen(activity, recordSession, true, buttonListener);
            return true;
        }
        VideoDraft videoDraft = new VideoDraft();
        videoDraft.setSession(recordSession);
        videoDraft.setUserId(LoginSession.getUserId());
        DraftManager.getInstance().deleteDraftAsync(videoDraft, null);
        return false;
    }

    public void openSession(Activity activity, RecordSession recordSession) {
        dispatchOpen(activity, recordSession, false, null);
    }

    /**
     * Null or expired sessions are ignored without notice; with resume set, the draft dialog is
     * shown instead of opening the session.
     */
    private void dispatchOpen(Activity activity, RecordSession recordSession, boolean resume, DialogUtils.ButtonListener buttonListener) {
        if (recordSession != null && !recordSession.isExpired()) {
            if (resume) {
                showSaveDraftDialog(activity, recordSession, buttonListener);
            } else {
                openSessionInternal(activity, recordSession, resume);
            }
        }
    }

    /**
     * Origin 1 needs a non-empty segment list in which every segment with a path still exists on
     * disk, and src 4 also needs an existing merge file. Origin 2 needs only an existing merge
     * file, and any other origin passes. For example, origin 1 with src 4, all segments present
     * and an empty merge path gives false.
     */
    public boolean isSessionValid(RecordSession recordSession) {
        if (recordSession == null) {
            return false;
        }
        if (recordSession.getOrigin() == 1) {
            if (recordSession.getFileSegments() != null && !recordSession.getFileSegments().isEmpty()) {
                Iterator<RecordFileSegment> it = recordSession.getFileSegments().iterator();
                while (it.hasNext()) {
                    RecordFileSegment next = it.next();
                    if (!TextUtils.isEmpty(next.path) && !FileUtils2.exists(next.path)) {
                        return false;
                    }
                }
                if (recordSession.getSrc() != 4) {
                    return true;
                }
                if (!TextUtils.isEmpty(recordSession.getMergePath()) && FileUtils2.exists(recordSession.getMergePath())) {
                    return true;
                }
            }
            return false;
        } else {
            if (recordSession.getOrigin() == 2) {
                return !TextUtils.isEmpty(recordSession.getMergePath()) && FileUtils2.exists(recordSession.getMergePath());
            }
        }
        return true;
    }

    private void openSessionInternal(Activity activity, RecordSession recordSession, boolean resume) {
        startRecordOrEdit(activity, recordSession, resume);
    }

    /**
     * Shows at most one dialog at a time; if one is already showing, nothing happens. Both buttons
     * save the session as a draft. Once DraftManager calls back, whatever the result, they clear
     * the snapshot, drop the session, set sessionSaved and dismiss the dialog. The positive choice
     * tells its listener before saving and then opens the draft page; the negative listener is
     * told only at the end.
     */
    private void showSaveDraftDialog(final Activity activity, final RecordSession recordSession, final DialogUtils.ButtonListener buttonListener) {
        Dialog dialog = this.saveDialog;
        if (dialog == null || !dialog.isShowing()) {
            this.saveDialog = DialogUtils.showOkDialogFlag(activity, activity.getResources().getString(R.string.aaa), activity.getResources().getString(R.string.a9r), activity.getResources().getString(R.string.a9c), false, new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(final DialogInterface dialogInterface) {
                    if (buttonListener != null) {
                        buttonListener.onPositive(dialogInterface);
                    }
                    VideoDraft videoDraft = new VideoDraft();
                    videoDraft.setSession(recordSession);
                    videoDraft.setUserId(LoginSession.getUserId());
                    videoDraft.setCoverPath(recordSession.getVideoCover());
                    DraftManager.getInstance().saveDraftAsync(videoDraft, false, new DraftManager.NoOpDraftListener() {
                        @Override
                        public void onDraftSaved(boolean success, VideoDraft videoDraft) {
                            RecordSessionManager.this.getSharedPrefs();
                            RecordSessionManager.this.clearSpCache();
                            RecordSessionManager.this.session = null;
                            RecordSessionManager.this.sessionSaved = true;
                            PageNavigator.openVideoDraft(activity);
                            if (RecordSessionManager.this.saveDialog != null) {
                                RecordSessionManager.this.saveDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onNegative(final DialogInterface dialogInterface) {
                    VideoDraft videoDraft = new VideoDraft();
                    videoDraft.setSession(recordSession);
                    videoDraft.setUserId(LoginSession.getUserId());
                    videoDraft.setCoverPath(recordSession.getVideoCover());
                    DraftManager.getInstance().saveDraftAsync(videoDraft, false, new DraftManager.NoOpDraftListener() {
                        @Override
                        public void onDraftSaved(boolean success, VideoDraft videoDraft) {
                            VideoDraft secondDraft = new VideoDraft();
                            secondDraft.setSession(recordSession);
                            secondDraft.setUserId(LoginSession.getUserId());
                            secondDraft.setCoverPath(recordSession.getVideoCover());
                            DraftManager.getInstance().saveDraftAsync(secondDraft, false, new DraftManager.NoOpDraftListener() {
                                @Override
                                public void onDraftSaved(boolean success, VideoDraft videoDraft) {
                                    RecordSessionManager.this.getSharedPrefs();
                                    RecordSessionManager.this.clearSpCache();
                                    RecordSessionManager.this.session = null;
                                    RecordSessionManager.this.sessionSaved = true;
                                    if (RecordSessionManager.this.saveDialog != null) {
                                        RecordSessionManager.this.saveDialog.dismiss();
                                    }
                                    if (buttonListener != null) {
                                        buttonListener.onNegative(dialogInterface);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            // Clearing the field on dismiss lets the next call show a fresh dialog.
            this.saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    RecordSessionManager.this.saveDialog = null;
                    GuideQueue.advance();
                }
            });
        }
    }

    /**
     * A record-mode session opens only when PermissionHelper reports the SDK supported. Otherwise
     * an upload-mode session opens only once storage permission is granted, and anything else
     * opens nothing. Before the activities start, the session is installed through setSession when
     * resuming (also dismissing the save dialog), or through replaceSession otherwise.
     */
    private void startRecordOrEdit(Activity activity, RecordSession recordSession, boolean resume) {
        dismissExitDialog();
        boolean isRecordMode = recordSession.isRecordMode();
        boolean canOpen = false;
        if (isRecordMode ? PermissionHelper.ensureSdkSupported(activity) : false) {
            canOpen = true;
        } else if (recordSession.isUploadMode()) {
            canOpen = PermissionHelper.requestStoragePermission(activity);
        }
        if (canOpen) {
            if (resume) {
                getInstance().setSession(recordSession);
                if (this.saveDialog != null && this.saveDialog.isShowing()) {
                    this.saveDialog.dismiss();
                }
            } else {
                getInstance().replaceSession(recordSession);
            }
            startActivitiesFor(activity, recordSession);
        }
    }

    /**
     * Starts activities as one back stack, with the last intent on top; the recorder, editor and
     * publish intents carry key_src 4. Origin 1 with src 3 stacks recorder, publish and editor;
     * src 5 puts sound settings on top instead; src 4 stops at publish; any other src opens the
     * recorder alone. Origin 2 opens publish for src 4, publish then editor for src 3, and nothing
     * otherwise. Other origins open only when isUgcFromTing is true: publish alone for origin 8,
     * recorder and publish for src 4, otherwise the recorder.
     */
    private void startActivitiesFor(Activity activity, RecordSession recordSession) {
        Intent intent = new Intent(activity, FxShortVideoRecorderActivity.class);
        intent.putExtra("key_src", 4);
        Intent editIntent = new Intent(activity, EditShortVideoActivity.class);
        editIntent.putExtra("key_src", 4);
        Intent soundSettingsIntent = SvSoundSettingsFragment.createIntent(activity, null);
        Intent publishIntent = new Intent(activity, PublishShortVideoActivity.class);
        publishIntent.putExtra("key_src", 4);
        if (recordSession.getOrigin() == 1) {
            if (recordSession.getSrc() == 3) {
                activity.startActivities(new Intent[]{intent, publishIntent, editIntent});
                return;
            }
            if (recordSession.getSrc() == 5) {
                activity.startActivities(new Intent[]{intent, publishIntent, soundSettingsIntent});
                return;
            } else if (recordSession.getSrc() == 4) {
                activity.startActivities(new Intent[]{intent, publishIntent});
                return;
            } else {
                activity.startActivities(new Intent[]{intent});
                return;
            }
        }
        if (recordSession.getOrigin() == 2) {
            if (recordSession.getSrc() == 4) {
                activity.startActivities(new Intent[]{publishIntent});
                return;
            } else {
                if (recordSession.getSrc() == 3) {
                    activity.startActivities(new Intent[]{publishIntent, editIntent});
                    return;
                }
                return;
            }
        }
        if (recordSession.isUgcFromTing()) {
            if (recordSession.getOrigin() == 8) {
                activity.startActivities(new Intent[]{publishIntent});
            } else if (recordSession.getSrc() == 4) {
                activity.startActivities(new Intent[]{intent, publishIntent});
            } else {
                activity.startActivities(new Intent[]{intent});
            }
        }
    }

    private void dismissExitDialog() {
        Dialog dialog = this.exitDialog;
        if (dialog != null && dialog.isShowing()) {
            this.exitDialog.dismiss();
        }
    }
}
