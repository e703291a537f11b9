/*
 * Drives the short-video preview-and-edit screen. It resolves the working RecordSession from saved
 * state or the session manager, keeps a cloned snapshot of it, and feeds the session's media to an
 * edit player that arrives later through onPlayerReady. Filter paging, background-music
 * replacement, DJ and accompaniment toggles, track volumes and lyric display each change the
 * working session and then reconfigure the player. Call order matters: the player must be attached
 * before onSurfaceViewCreated, onResume starts playback and applies music picked in another
 * activity, and onPause cancels scheduled effect and lyric callbacks. goBack decides whether the
 * snapshot or the edits survive as the draft.
 */
package com.zaltatro.fanxing.shortvideo.preview2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.util.EncodeModeHelper;
import com.zaltatro.common.utils.FileHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.uilib.util.CollectionUtils;
import com.zaltatro.fanxing.core.common.utils.SvStorageUtils;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityContract;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.SvEditPlayView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.helper.TopicInfoManager;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.utils.FileUtil;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideo.media.utils.asyn.AsyncTask;
import com.zaltatro.shortvideo.media.utils.asyn.IResult;
import com.zaltatro.shortvideo.media.utils.asyn.ITask;
import com.zaltatro.shortvideo.media.utils.asyn.ITaskHost;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundSettingsFragment;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SoundEffectHelper;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterPageDirection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the ITaskHost passed to AsyncTask.loadAsync in scheduleEffects.
 */
public class SvPreviewEditPresenter implements RecordActivityContract.RecordActivityPresenter, ITaskHost {

    public static final String TAG = "SvPreviewEditPresenter";

    public static final String KEY_SAVE_SESSION_PUBLISH = "KEY_SAVE_SESSION_PUBLISH";

    /**
     * Type codes accepted by getTrackVolume and setTrackVolume; onBgmReplaced and onStop pass the
     * literal 0, which selects the voice track.
     */
    private static final int TRACK_VOICE = 0;
    private static final int TRACK_ACCOMPANY = 1;

    private RecordActivityContract.RecordActivityView view;
    /**
     * Working session that every edit changes; originalSession is the clone taken in restoreState,
     * which goBack writes back and which file cleanup compares against so the snapshot's files are
     * kept.
     */
    private RecordSession recordSession;
    private RecordSession originalSession;

    private Handler mainHandler;
    private SvEditPlayView playView;
    private FilterController filterController;

    /**
     * Starts at -1 so the first scrollToPage or onPageSelected call always differs and applies its
     * filter, including index 0.
     */
    private int currentFilterIndex = -1; // 当前选中的 index

    private int src = 4;

    private rx.subscriptions.CompositeSubscription subscriptions;
    private rx.Subscription subscription;

    public boolean hasDjSource() {
        return recordSession.hasDJSource();
    }

    /**
     * Set by onBgmReplaced so the next onPrepared pushes the saved filter straight to the renderer
     * instead of selecting a page.
     */
    private boolean restoreFilter = false;

    private volatile boolean isMix = false;

    /**
     * 是否是从录制页面过来的
     */
    private boolean fromRecordPage = false;

    /**
     * Result of loading the default filters in ensureFilterController, reported by isFilterReady.
     */
    private boolean filtersLoaded;

    /**
     * Order matters: view is stored first because resolveSession reaches the activity through it.
     * restoreState may finish the activity when no session exists, and initDelegates is then
     * skipped. mainHandler is fetched only after restoreState, so nothing on that path may post to
     * it.
     */
    public SvPreviewEditPresenter(RecordActivityContract.RecordActivityView view, Bundle bundle, Intent intent) {
        this.view = view;
        restoreState(bundle);
        parseIntent(intent);
        ensureFilterController();
        view.receive(this);
        mainHandler = view.getHandler();
        if (recordSession != null) {
            this.view.initDelegates();
        }
    }

    private void parseIntent(Intent intent) {
        // Defaults to false when the extra is absent; onPrepared consumes it once to start at
        // filter 0.
        fromRecordPage = intent.getBooleanExtra("from_record_page", false);
    }

    /**
     * Creates the filter manager once; later calls keep the existing controller and its current
     * index.
     */
    private void ensureFilterController() {
        if (filterController == null) {
            FilterManager fm = new FilterManager(view.getContext());
            filtersLoaded = fm.loadDefaultFilters();
            filterController = fm;
        }
    }

    /**
     * Whether the session still carries the user's recorded voice. It is captured in restoreState,
     * re-read by switchAccompany and cleared when a music remux succeeds. It gates the
     * original-voice volume control and decides in replaceBgm whether a remux is needed.
     */
    private boolean hasUserVoice;

    /**
     * Re-derives the panel toggles from the session after music or mode changes. Lyric state is
     * refreshed first because it also consumes the bgmReplaced flag. The effect control shows only
     * in accompany mode outside multi-show; the original-voice control needs music and retained
     * user voice, outside both multi-show and upload mode; trimming is hidden for isUgcFromTing
     * sessions.
     */
    @Override
    public void refreshEditorState() {
        refreshLyricState();
        refreshMusicInfo();
        if(recordSession!=null) {
            boolean isUgcFromTing = recordSession.isUgcFromTing();
            //编辑页伴奏标志
            boolean isShowEffect = recordSession.isAccompanyMode() && !recordSession.isMultiShowMode();
            view.setEffectVisible(isShowEffect);
            //编辑页原声标志
            boolean isShowOriginVoice = !recordSession.isMultiShowMode()  && !recordSession.isUploadMode()
                    && recordSession.hasMusic() && hasUserVoice;
            view.setVolumeVisible(isShowOriginVoice);

            view.setTrimVisible(!isUgcFromTing);

            view.updateFunctionPanel(isUgcFromTing);
        }
    }

    /**
     * Programmatic selection: sets the controller's index, tells the view to select the
     * controller's current index, stores the chosen filter on the session and logs its identity,
     * or an empty string when there is none. Repeating the current index does nothing.
     */
    @Override
    public void scrollToPage(int index) {
        if (currentFilterIndex != index) {
            currentFilterIndex = index;
            filterController.setCurrentIndex(index);
            view.selectFilter(filterController.getCurrentIndex());
            SVFilterDataEntity entity = filterController.getCurrentFilter();
            recordSession.setFilterData(entity);
            EventLogger.onEventWithValue("dk_record_edit_filter_select",
                    entity != null && entity.getAndroid_identity() != null ? entity.getAndroid_identity() : "");
        }
    }

    /**
     * Same outcome as scrollToPage, but driven by the user's swipe; here the session is updated
     * before the view is told to select.
     */
    @Override
    public void onPageSelected(int index) {
        if (currentFilterIndex != index) {
            currentFilterIndex = index;
            filterController.setCurrentIndex(index);
            SVFilterDataEntity entity = filterController.getCurrentFilter();
            recordSession.setFilterData(entity);
            view.selectFilter(filterController.getCurrentIndex());
            EventLogger.onEventWithValue("dk_record_edit_filter_select",
                    entity != null && entity.getAndroid_identity() != null ? entity.getAndroid_identity() : "");
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels, int direction) {
        String leftModel;
        String rightModel;
        float leftStrength;
        float rightStrength;
        // Swiping forward blends the page under the finger with the one after it, clamped to the
        // last filter: with 5 filters and position 4, next is min(5, 4) = 4, so both sides use the
        // same filter.
        if (direction == FilterPageDirection.NEXT) {
            int next = Math.min(position + 1, filterController.getFilterCount() - 1);
            leftModel = filterController.getFilterModel(position);
            leftStrength = filterController.getFilterStrength(position);
            rightModel = filterController.getFilterModel(next);
            rightStrength = filterController.getFilterStrength(next);
        } else {
            leftModel = filterController.getFilterModel(position);
            leftStrength = filterController.getFilterStrength(position);
            rightModel = filterController.getFilterModel(currentFilterIndex);
            rightStrength = filterController.getFilterStrength(currentFilterIndex);
        }
        if (playView != null) {
            // Empty model names are normalised to null before they reach filterSwitch.
            String left = TextUtils.isEmpty(leftModel) ? null : leftModel;
            String right = TextUtils.isEmpty(rightModel) ? null : rightModel;
            // The last argument weights the left side: an offset of 0.25 gives 0.75, and the
            // weight falls toward 0 as the offset nears 1.
            playView.getEditEffectWrapper().filterSwitch(left, leftStrength, right, rightStrength, 1.0f - offset);
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    @Override
    public boolean isFilterReady() {
        return filtersLoaded;
    }

    @Override
    public int getCurrentFilterIndex() {
        return currentFilterIndex;
    }

    /**
     * Makes sure the first audio-effect parameter is a reverb entry that spans 0 to the recorded
     * duration, truncated to int, with index -1. When the list already starts with a reverb entry
     * nothing is added, so repeated surface creation does not stack entries. A new entry is
     * inserted at the head of the session's list and also registered through addAENode.
     */
    private void ensureReverbEffect() {
        RecordSession session = recordSession;
        if (session == null) {
            return;
        }
        ArrayList<EffectParam> aeParams = session.getAEParams();
        if (CollectionUtils.isEmpty(aeParams)) {
            EffectParam param = new EffectParam(6, 0, (int) recordSession.getRecordedDuration());
            param.setReverbMode(true);
            param.setmIndex(-1);
            aeParams.add(0, param);
            recordSession.addAENode(param);
            return;
        }
        if (!aeParams.get(0).isReverbMode()) {
            EffectParam param = new EffectParam(-1, 0, (int) recordSession.getRecordedDuration());
            param.setReverbMode(true);
            param.setmIndex(-1);
            aeParams.add(0, param);
            recordSession.addAENode(param);
        }
    }

    private void refreshMusicInfo() {
        final RecordSession session = getRecordSession();
        boolean hasAudio = false;
        String name;
        String cover = "";
        String audioCover;
        // In multi-show music mode the audio comes from the multi-show data, otherwise from the
        // session's own audio entity.
        AudioEntity entity = session.isMultiShowMusicMode()? session.getSVMultiShowData().audio : session.getAudioEntity();
        if (entity != null) {
            // audio_type 3 selects song_name, img and user_audio_id; any other type uses
            // audio_name, cover and hash. Audio counts as present only when the chosen id is
            // non-empty and the session reports music.
            boolean isOnLine = entity.audio_type == 3;
            name = isOnLine ? entity.song_name : entity.audio_name;
            audioCover = isOnLine ? entity.img : entity.cover;
            hasAudio = isOnLine?!TextUtils.isEmpty(entity.user_audio_id):!TextUtils.isEmpty(entity.hash);
            hasAudio &= session.hasMusic();
        } else {
            name = "视频原声";
            audioCover = "";
        }
        if (!hasAudio) {
            if (LoginSession.isLoggedIn()) {
                LoginUserInfo userInfo = LoginSession.getUserInfo();
                if(userInfo!=null){
                    userInfo.getNickName();
                }
            }
            // Without audio the label becomes the pick-music prompt and the cover stays empty,
            // even when an entity exists but has an empty id.
            name = "选音乐";
        } else {
            cover = audioCover;
        }
        view.setMusicInfo(name,cover,hasAudio);
    }

    /**
     * Multi-show and isUgcFromTing sessions keep their music, so the picker is refused with a
     * toast. Otherwise the audio choice activity starts with the recorded duration as both the
     * current and the maximum duration, plus the topic when one is set. Its result comes back to
     * onActivityResult under REQUEST_CODE_EDIT_AUDIO and is applied on the next onResume.
     */
    @Override
    public void openMusicPicker() {
        if (getRecordSession().isMultiShowMode()) {
            view.showToast("参与合演不能更换音乐", 17);
            return;
        }
        if (getRecordSession().isUgcFromTing()){
            view.showToast("不能更换音乐", 17);
            return;
        }
        FxLog.debug(TAG, "select music");
        Intent musicIntent = new Intent();
        musicIntent.setClass(view.getContext(), AudioChoiceActivity.class);
        musicIntent.putExtra("audio_mode", 1);
        musicIntent.putExtra("cur_record_duration", (int)recordSession.getRecordedDuration());
        musicIntent.putExtra("cur_record_max_duration", (int)recordSession.getRecordedDuration());
        if (recordSession.getTopicInfo() != null) {
            musicIntent.putExtra("KEY_EXTRA_TOPIC", recordSession.getTopicInfo());
        }
        ((Activity) view.getContext()).startActivityForResult(musicIntent, REQUEST_CODE_EDIT_AUDIO);
        EventLogger.onEvent("dk_publish_tab_song");
    }

    /**
     * Sound effects are offered only in accompany mode. The playback position is stored before the
     * settings screen opens, and that screen's result, whatever its code, re-adds the accompany
     * background in onActivityResult.
     */
    @Override
    public void openSoundEffectPicker() {
        if (!getRecordSession().isAccompanyMode()) {
            view.showToast("暂不支持添加音效", 17);
            return;
        }
        if (playView != null) {
            SystemClock.elapsedRealtime();
            savedPosition = playView.getCurrentPosition();
            SvSoundSettingsFragment.start((Activity) view.getContext(), null, REQUEST_CODE_SOUND_EFFECT);
        }
        leavingForEffect = true;
        EventLogger.onEvent("dk_publish_audioeffect_click");
    }

    /**
     * Request codes that let onActivityResult tell the music picker's result apart from the sound
     * settings screen's.
     */
    private static final int REQUEST_CODE_EDIT_AUDIO = 0x3e9;
    private static final int REQUEST_CODE_SOUND_EFFECT = 0x3ed;
    /**
     * Set when a music pick succeeds and consumed once by applyPendingAudio on the next onResume.
     */
    private boolean audioPicked = false;
    /**
     * Prefers a session saved in the instance-state bundle, which is also pushed back into the
     * session manager; otherwise it looks up the manager's session for the intent's key_src,
     * defaulting to 4. In both cases a session with music but no DJ entity gets one built from its
     * audio path, beats, chords and tonality. Returns null when neither source yields a session.
     */
    private RecordSession resolveSession(Bundle bundle) {
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable(KEY_SAVE_SESSION_PUBLISH);
            if (parcelable != null) {
                RecordSession session = (RecordSession) parcelable;
                if (session.hasMusic() && session.getDJEntity() == null) {
                    AudioDJEntity djEntity = new AudioDJEntity();
                    djEntity.createMusicInfo(session.getAudioPath(),
                            session.getAudioDbeats(), session.getAudioChords(),
                            session.getAudioTonality());
                    session.setDJEntity(djEntity);
                }
                RecordSessionManager.getInstance().updateSession(session);
                return session;
            }
        }
        Intent intent = ((Activity) view.getContext()).getIntent();
        int src = intent.getIntExtra("key_src", 4);
        if (FxLog.enabled) {
            FxLog.debug(TAG, "preEdit src: " + src);
        }
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(src);
        if (session != null && session.hasMusic() && session.getDJEntity() == null) {
            AudioDJEntity djEntity = new AudioDJEntity();
            djEntity.createMusicInfo(session.getAudioPath(),
                    session.getAudioDbeats(), session.getAudioChords(),
                    session.getAudioTonality());
            session.setDJEntity(djEntity);
        }
        return session;
    }

    /**
     * Last picked audio entity; its pay info is copied onto the session at once, but the music
     * itself is replaced only in applyPendingAudio.
     */
    private AudioEntity pendingAudio;
    /**
     * A successful music pick only records the choice, and the replacement starts from onResume.
     * The sound settings result is handled for any result code when a player is attached: src is
     * reset to 4 and the accompany background is re-added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FxLog.debug(TAG,"onActivityResult");
        if (requestCode == REQUEST_CODE_EDIT_AUDIO && resultCode == Activity.RESULT_OK) {
            audioPicked = true;
            pendingAudio = data.getParcelableExtra("music");
            if(recordSession!=null){
                recordSession.updatePayAudioInfo(pendingAudio);
            }
            EventLogger.onEvent("dk_publish_tab_song_success");

        }else if(requestCode == REQUEST_CODE_SOUND_EFFECT && playView!=null){
            recordSession.setSrc(4);

            SoundEffectHelper.getInstance().addAccompanyBackground(playView, recordSession);
        }
    }

    private volatile boolean leavingForEffect;
    private long savedPosition;
    @Override
    public void openShortVideoEditor() {
        if (playView != null) {
            savedPosition = playView.getCurrentPosition();
            EditShortVideoActivity.start(view.getContext());
        }
        leavingForEffect = true;
    }

    /**
     * While the accompaniment is open, DJ is forced off, and the toast appears only if the user
     * tried to switch it on. Otherwise the checkbox mirrors the state setDjEffectEnabled actually
     * applied.
     */
    @Override
    public void applyDjEffect(final boolean checked, boolean showNotSupportedToast) {
        if(getRecordSession().isOpenAccompany()) {
            view.setDjChecked(false);
            if (checked) {
                view.showToast("音乐伴奏模式时暂不支持DJ音效", 17);
            }
        }else{
            boolean curState = setDjEffectEnabled(checked, showNotSupportedToast);
            view.setDjChecked(curState);
        }
    }
    /**
     * Returns the DJ state now in effect. It is false when there is no session, no DJ source or an
     * open accompaniment, and a missing DJ source also clears the session flag. Toasts need
     * showNotSupportedToast, and in the last case also a real change of state, so onPrepared can
     * pass false to reapply silently.
     */
    private boolean setDjEffectEnabled(boolean enable, boolean showNotSupportedToast) {
        if (recordSession == null) {
            return false;
        }
        if (!hasDjSource()) {
            if (enable && showNotSupportedToast) {
                String tip = "不支持使用DJ音效";
                view.showToast(tip, 17);
            }
            getRecordSession().setAddDJAudio(false);
            return false;
        }
        if(getRecordSession().isOpenAccompany()) {
            if (enable && showNotSupportedToast) {
                String tip = "音乐伴奏模式时暂不支持DJ音效";
                view.showToast(tip, 17);
            }
            return false;
        }
        //如果状态一致，不提示！
        if(getRecordSession().isAddDJAudio() != enable && showNotSupportedToast){
            String tip = enable?"DJ音效已应用于整段音乐":"已取消整段音乐的DJ音效";
            view.showToast(tip, 17);
        }
        getRecordSession().setAddDJAudio(enable);
        return enable;
    }

    /**
     * A request to show lyrics is turned into false when the session has no music or no lyric file
     * was loaded, each case with its own toast. The final value is saved on the session, lyric
     * sync resumes (it pushes progress only when lyrics can show) and the cut-music control is
     * reset to match.
     */
    @Override
    public void setLyricShown(boolean show) {
        if (show) {
            if (!recordSession.hasMusic()) {
                view.showToast("没有选择音乐，无法开启歌词", 17);
                show = false;
            }
            if (!lyricLoaded) {
                view.showToast("没有找到当前音乐的歌词", 17);
                show = false;
            }
        }
        recordSession.setShowLyric(show);
        resumeLyricSync();
        view.resetCutMusic(canShowLyric());
    }

    /**
     * Installs the working session; when none exists the activity is finished and the method
     * returns early. src is forced to 4, the voice flag is captured and a clone becomes
     * originalSession. The DJ entity is marked not initialised. If cloning throws, originalSession
     * stays null, and goBack then compares paths against empty strings.
     */
    @Override
    public void restoreState(Bundle bundle) {
        RecordSession newParams = resolveSession(bundle);
        recordSession = newParams;
        if (recordSession == null) {
            Log.d(TAG, "handleArgs: mRecordSession==null");
            view.finishActivity();
            return;
        }
        recordSession.setSrc(4);
        hasUserVoice = recordSession.hasUserVoice();
        try {
            originalSession = (RecordSession) recordSession.clone();
            AudioDJEntity djEntity = recordSession.getDJEntity();
            if(djEntity!=null){
                djEntity.setHasInit(false);
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecordSession getRecordSession() {
        return recordSession;
    }

    /**
     * Fixed default of 10; getTrackVolume falls back to half of it, 5, for unknown track types.
     */
    @Override
    public int getDefaultVolume() {
        return 10;
    }

    @Override
    public void setPageListener(FilterContract.FilterPageListener mListener) {

    }

    @Override
    public void setState(int state) {

    }

    /**
     * True once the view reports that its activity is finishing; isAlive returns the negation.
     */
    @Override
    public boolean isValid() {
        return view.isActivityFinishing();
    }

    @Override
    public boolean isAlive() {
        return !isValid();
    }

    /**
     * Requires playView to have been set by onPlayerReady. Sets the data source and installs the
     * player listeners; the prepared listener finishes setup once the media's metadata is known.
     */
    @Override
    public void onSurfaceViewCreated() {
        FxLog.debug(TAG, "onSurfaceViewCreated");
        // Accompany recordings outside multi-show need a reverb entry at the head of the effect
        // list before playback.
        if (recordSession.isAccompanyMode() && !recordSession.isMultiShowMode()){
            ensureReverbEffect();
        }
        checkAccompanyMode();
        SoundEffectHelper.getInstance().addAccompanyBackground(playView, recordSession);
        // isUgcFromTing sessions with origin 8 re-run the music replacement with their own audio
        // entity instead of playing the merged file directly.
        if (recordSession.isUgcFromTing() && recordSession.getOrigin() == 8){
            reapplyUgcAudio();
        }else {
            playView.setDataSource(recordSession.getMergePath());
            // For landscape or square video (width >= height, for example 1280x720) a picture
            // parameter with mode 2 and gauss 1.0 is applied.
            if(recordSession.getVideoWidth()>= recordSession.getVideoHeight()){
                PictureParamNode node = new PictureParamNode();
                node.pictureEffectMode = 2;
                node.gaussParam = 1.0f;
                playView.getEditEffectWrapper().setPictureParam(node);
            }
        }

        FxLog.debug(TAG, "setPlaySource:" + recordSession.getMergePath());
        playView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer mp, int what, int extra) {
                // Codes 11 and 12 disable EncodeModeHelper and log the device id; the listener
                // returns false in every case.
                if(what == 11){
                    EncodeModeHelper.getInstance().setEnabled(false);
                    FxLog.error(EncodeModeHelper.TAG,"KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR DeviceId="+DeviceUtils.getImei(view.getContext()));
                }else if(what == 12){
                    EncodeModeHelper.getInstance().setEnabled(false);
                    FxLog.error(EncodeModeHelper.TAG,"KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION DeviceId="+DeviceUtils.getImei(view.getContext()));
                }
                return false;
            }
        });
        playView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                FxLog.debug(TAG, "MVController OnCompletionListener.onCompletion");
                // Completion drops every queued handler task, including scheduled effect switches
                // and the lyric ticker, before rewinding; once the seek completes, its listener
                // calls startPlayback, so playback starts again from the beginning.
                mainHandler.removeCallbacksAndMessages(null);
                checkAccompanyMode();
                playView.pause();
                playView.seekTo(0);
            }
        });
        playView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EditPlayer mp) {
                // Each completed seek restarts playback, lyric sync and effect scheduling from the
                // new position.
                startPlayback();
            }
        });
        playView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                // A duration the session does not yet know is taken from the player and sent to
                // the view as the message's arg1, truncated to int.
                if (recordSession.getVideoDuration() <= 0) {
                    recordSession.setVideoDuration(playView.getDuration());
                    sendViewMessage(MSG_INNER_VIEW_HANDLE, Message.obtain(null, MSG_VIEW_VIDEO_DURATION, (int) recordSession.getVideoDuration(), 0));
                }
                // Only while resumed: the mute choice is reapplied and the player rewinds, and
                // that seek's completion starts playback.
                if (resumed) {
                    if (bgmMuted) {
                        playView.setAudioMute(true);
                        playView.setBackgroundAudioVolume(recordSession.getAccompanyPath(), SoundEffectHelper.getInstance().mapLevelToOffset(0));
                    } else {
                        playView.setAudioMute(false);
                        playView.setBackgroundAudioVolume(recordSession.getAccompanyPath(), SoundEffectHelper.getInstance().mapLevelToOffset(recordSession.getAccompanyTrackVolume()));
                    }
                    playView.seekTo(0);
                }

                // Missing dimensions are filled in from the decoded video.
                if (recordSession.getVideoWidth() == 0 || recordSession.getVideoHeight() == 0) {
                    recordSession.setVideoWidth(playView.getVideoWidth());
                    recordSession.setVideoHeight(playView.getVideoHeight());
                }
                // Reapplies the session's DJ flag without toasts, so a flag the session can no
                // longer support is cleared.
                applyDjEffect(getRecordSession().isAddDJAudio(), false);

                // After a music replacement the saved filter goes straight to the renderer,
                // leaving the page index and the event log untouched. A first load from the record
                // page starts at filter 0; otherwise the page holding the saved filter is
                // selected.
                if(restoreFilter){
                    restoreFilter = false;
                    SVFilterDataEntity data = recordSession.getFilterData();
                    if (data != null){
                        playView.getEditEffectWrapper().filterSetOnlyOne(data.getModel(), data.getAndroid_strength());
                    }
                } else if (fromRecordPage) {
                    fromRecordPage = false;
                    scrollToPage(0);
                } else {
                    int startPage = filterController.indexOfFilter(recordSession.getFilterData());
                    scrollToPage(startPage);
                }

            }
        });

    }

    /**
     * Lyrics show only when the user enabled them and a lyric file was loaded for the current
     * music.
     */
    private boolean canShowLyric() {
        return recordSession.isShowLyric() && lyricLoaded;
    }

    private void checkAccompanyMode() {
        recordSession.isAccompanyMode();
    }

    /**
     * Tracks onResume and onPause; onPrepared reapplies volume and rewinds only while this is
     * true.
     */
    private volatile boolean resumed = false;
    /**
     * Rebuilds the merged video with the session's own audio entity, not the accompaniment, and
     * only for isUgcFromTing sessions.
     */
    private void reapplyUgcAudio() {
        if (recordSession.isUgcFromTing()){
            replaceBgm(recordSession.getAudioEntity(), false);
        }
    }

    /**
     * Releases everything that can call back into this presenter: subscriptions, the lyric ticker
     * and queued handler tasks, the lyric manager and the player.
     */
    @Override
    public void onDestroy() {
        FxLog.debug(TAG,"onDestroy");
        if(subscriptions!=null){
            subscriptions.unsubscribe();
        }
        stopLyricSync();
        if(mainHandler!=null){
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(lyricLoader!=null){
            lyricLoader.release();
            lyricLoader = null;
        }
        if (playView != null) {
            playView.stop();
        }

    }

    /**
     * Playback restarts before any pending music replacement; replaceBgm then pauses the player
     * while it remuxes. The session is auto-saved only between onResume and onPause.
     */
    @Override
    public void onResume() {
        resumed = true;
        recordSession.setSrc(4);
        startPlayback();
        RecordSessionManager.getInstance().startAutoSave();
        applyPendingAudio();
    }

    /**
     * The flag is cleared before the replacement, so the same pick is not applied on a later
     * resume.
     */
    private void applyPendingAudio() {
        if (audioPicked) {
            audioPicked = false;
            if (pendingAudio != null) {
                if (subscriptions != null && subscription != null) {
                    subscriptions.remove(subscription);
                }
                replaceBgm(pendingAudio, false);
            }
        }
    }

    /**
     * With a player attached, pending effect switches are invalidated, the lyric ticker stops and
     * the player pauses; auto-save stops in every case.
     */
    @Override
    public void onPause() {
        resumed = false;
        FxLog.debug(TAG,"onPause");
        if (playView != null) {
            cancelPendingTasks();
            stopLyricSync();
            playView.pause();
        }
        RecordSessionManager.getInstance().stopAutoSave();
    }

    /**
     * Mute choice reapplied by reapplyBgmVolume and by onPrepared when the player reloads.
     */
    private boolean bgmMuted = false;
    @Override
    public void toggleBgmMute() {
        // Flips the mute flag and reapplies the volumes, which also restarts playback.
        bgmMuted = bgmMuted ? false : true;
        reapplyBgmVolume();
    }

    /**
     * Rebuilds the merged video with new background music. Null audio is ignored and an empty path
     * is refused with a toast; otherwise the loading indicator stays up until onBgmReplaced's
     * cleanup task or onReplaceBgmFailed hides it. Playback, lyric sync and scheduled effects are
     * stopped first, so none of them touches the player during the remux.
     */
    @Override
    public void replaceBgm(final AudioEntity audio, final boolean fromAccompany) {
        if (audio == null) {
            return;
        }
        FxLog.debug(TAG, "start to replace bgm.\n" + audio.toString());
        if (TextUtils.isEmpty(audio.path)) {
            view.showToastRes(R.string.sv_audio_file_invalid);
            return;
        }
        view.showLoading(true);
        cancelPendingTasks();
        stopLyricSync();
        playView.pause();
        final String newAccompanyPcmPath = null;
        final String newMp4 = recordSession.generateTempMp4File();
        FxLog.debug(TAG, "replace bgm args : ");
        FxLog.debug(TAG, "source : " + audio.path);
        FxLog.debug(TAG, "raw mp4:" + recordSession.getMergePath());
        FxLog.debug(TAG, "new mp4:" + newMp4);
        FxLog.debug(TAG, "start position :" + audio.start);
        // fromAccompany takes the entity's accompaniment file in place of its main path; both are
        // muxed from audio.start.
        String sourcePath = fromAccompany ? audio.accompanyInfo.path : audio.path;
        int start = audio.start;
        // MP3 sessions are first cut into an m4a in the audio cache, named by the MD5 of the
        // source path, and any earlier file of that name is deleted. The cut runs from start to
        // start + recorded duration + 100 ms: start 2000 with 15000 ms recorded gives 2000..17100,
        // 15100 ms long. Since the clip already begins at start, the remux then reads it from 0.
        if (recordSession.isAudioFileTypeMP3()){
            String path = SvStorageUtils.getAudioCacheDir(AppManager.getApplication()).getAbsolutePath() + "/" + Md5Utils.getMd5(sourcePath) + ".m4a";
            if (FileHelper.isFileExists(path)){
                FileHelper.removeFile(new File(path));
                FxLog.debug("tmx", "replace delete m4a file = " + path);
            }
            long cutOriginalPos = audio.start;
            long cutEndPos = cutOriginalPos + recordSession.getRecordedDuration() + 100;
            long cutTime = System.currentTimeMillis();
            new AudioTranscodeApi(sourcePath, (int)cutOriginalPos, (int)(cutEndPos), path).execute(false);
            long sucTime = System.currentTimeMillis();
            FxLog.debug("tmx", "replace  convert cutStart = " + cutOriginalPos + " cutEnd = " + (cutEndPos) + " cut = " + (cutEndPos-cutOriginalPos));
            FxLog.debug("tmx", "replace  convert to m4a success = " + path + " useTime = " + (sucTime-cutTime));
            sourcePath = path;
            start = 0;
        }
        //原声伴奏切换
        if (hasUserVoice && fromAccompany){
            onBgmReplaced(audio, null, null, fromAccompany);
        }else {
            final String replaceMp4 = newMp4;
            // Otherwise the source audio is muxed into the merged video and written to the new
            // temporary mp4. Success clears hasUserVoice before committing; failure replays the
            // unchanged merge path.
            AudioReplaceApi api = new AudioReplaceApi(recordSession.getMergePath(), sourcePath, start, newMp4, true);
            api.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess() {
                    FxLog.info("AudioReplaceApi onSuccess");
                    hasUserVoice = false;
                    onBgmReplaced(audio, replaceMp4, newAccompanyPcmPath, fromAccompany);
                }

                @Override
                public void onFailure() {
                    FxLog.info("AudioReplaceApi onFail");
                    onReplaceBgmFailed();
                }

                @Override
                public void onCancel() {

                }
            });
            api.execute(true);
        }
    }

    /**
     * Posted to the main handler, where the view and player are touched; hides loading and reloads
     * the unchanged merge path with the accompany background.
     */
    private void onReplaceBgmFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.showToast("替换背景音乐失败",17);
                view.showLoading(false);

                checkAccompanyMode();
                SoundEffectHelper.getInstance().addAccompanyBackground(playView, recordSession);
                playView.setDataSource(recordSession.getMergePath());
            }
        });
    }

    /**
     * Commits a finished replacement on the main handler. tempMp4 and newAccompanyPcmPath are null
     * when no remux happened, and the session then keeps its current paths.
     */
    private void onBgmReplaced(AudioEntity entity,
                               final String tempMp4, final String newAccompanyPcmPath, final boolean fromAccompany) {
        final String tempPcm = newAccompanyPcmPath;
        final AudioEntity audio = entity;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FxLog.debug(TAG, "replace bgm completed.");
                boolean isLegalAudio = true;
                // A topic that limits audio to a non-empty list is dropped when the new audio's id
                // is not in it: with allowed ids 11 and 12, picking 13 clears the topic. Topics
                // with no list or an empty list are kept.
                if (recordSession.getTopicInfo() != null) {
                    List<TopicEntity.AudioInfo> audioInfoList = recordSession.getTopicInfo().getAudioInfoList();
                    if (audioInfoList != null && !audioInfoList.isEmpty()) {
                        isLegalAudio = false;
                        for (TopicEntity.AudioInfo audioInfo : audioInfoList) {
                            if (audio.audio_id == audioInfo.audio_id) {
                                isLegalAudio = true;
                                break;
                            }
                        }
                    }
                }
                if (!isLegalAudio) {
                    clearTopic();
                }
                // The old paths are captured before the swap so the background task can delete the
                // superseded files afterwards.
                final String curMergePath = recordSession.getMergePath();
                if (tempMp4 != null) {
                    recordSession.setMergePath(tempMp4);
                }
                final String curAccompanyPcmPath = recordSession.getAccompanyPcmPath();
                if (tempPcm != null){
                    recordSession.setAccompanyPcmPath(tempPcm);
                }
                // New music resets the state tied to the previous track: DJ, accompaniment, audio
                // effects, song flag and track song are cleared, and the session is marked as
                // changed.
                recordSession.updateAudioInfo(audio);
                recordSession.setAddDJAudio(false);
                recordSession.setOpenAccompany(false);
                recordSession.setAudioChanged(true);
                recordSession.clearAE();
                recordSession.setSongFlag(0);
                recordSession.setTrackSongEntity(null);
                playView.stop();
                checkAccompanyMode();
                // bgmReplaced is consumed by refreshLyricState to set the lyric checkbox;
                // restoreFilter is consumed by the next onPrepared to reapply the filter to the
                // reloaded player.
                bgmReplaced = true;
                restoreFilter = true;
                // Returning to the accompaniment restores the original audio entity, plays the
                // original merged file, marks the audio as unchanged and keeps the accompaniment
                // open only while the user's voice remains. For new music the voice track drops to
                // 0 when the user's voice remains, otherwise it is set to 50.
                if(fromAccompany){
                    SoundEffectHelper.getInstance().addAccompanyBackground(playView, recordSession);
                    setTrackVolume(0, 50, false);
                    recordSession.setOpenAccompany(hasUserVoice);
                    recordSession.setAudioEntity(recordSession.getOrgAudioEntity());
                    recordSession.setAudioChanged(false);
                    playView.setDataSource(recordSession.getOriginMergePath());
                }else {
                    setTrackVolume(0, hasUserVoice? 0 :50, false);
                    playView.setDataSource(recordSession.getMergePath());
                }
                refreshEditorState();
                // Files are removed off the main thread. A file is deleted only when a replacement
                // path was produced and the superseded path differs from the snapshot's, so the
                // original recording survives. Errors are ignored, and loading is hidden whether
                // the task succeeds or fails.
                AsyncTask.loadAsync(new ITask<Void>() {
                    @Override
                    public Void run() {
                        try {
                            // remove old pcm in edit folder
                            if (newAccompanyPcmPath != null
                                    && !originalSession.getAccompanyPcmPath().equals(curAccompanyPcmPath)){
                                FxLog.debug(TAG, "remove raw pcm.");
                                recordSession.remove(curAccompanyPcmPath);
                            }
                            // remove old mp4 in edit folder
                            if (tempMp4 != null
                                    && !originalSession.getMergePath().equals(curMergePath)){
                                FxLog.debug(TAG, "remove raw mp4.");
                                recordSession.remove(curMergePath);
                            }
                        } catch (Exception e) {
                        }

                        return null;
                    }
                }, new IResult<Void>() {
                    @Override
                    public void onSuccess(Void ret) {
                        view.showLoading(false);
                    }

                    @Override
                    public void onFail() {
                        view.showLoading(false);
                    }
                });
            }
        });
    }

    public void clearTopic() {
        recordSession.setTopicInfo(null);
    }

    /**
     * The current PCM and merged files are deleted on a background thread whenever they differ
     * from the snapshot's; empty strings are compared when no snapshot exists. The paths are read
     * before the thread starts, so later session changes do not affect which files are deleted.
     */
    @Override
    public void goBack(boolean confirm) {
        final String curAccompanyPcmPath = recordSession.getAccompanyPcmPath();
        final String curMergePath = recordSession.getMergePath();
        ThreadExecutor.ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                RecordSession session = originalSession;
                String orgAccompanyPcmPath = session != null ? originalSession.getAccompanyPcmPath() : "";
                if (!TextUtils.equals(curAccompanyPcmPath, orgAccompanyPcmPath)) {
                    FxLog.info("goBack deleteFile  curAccompanyPcmPath");
                    FileUtil.deleteFile(curAccompanyPcmPath);
                }
                String orgMergePath = originalSession != null ? originalSession.getMergePath() : "";
                if (!TextUtils.equals(curMergePath, orgMergePath)) {
                    FxLog.info("goBack deleteFile  curMergePath");
                    FileUtil.deleteFile(curMergePath);
                }
            }
        });
        // Confirming writes the snapshot back as the draft and, for local uploads, also clears the
        // cache. Without confirmation, upload sessions only clear the cache, while all others
        // restore and save the snapshot.
        if (confirm) {
            RecordSessionManager.getInstance().updateSession(originalSession);
            RecordSessionManager.getInstance().saveDraftNow();
            if (recordSession.isLocalUpload()) {
                RecordSessionManager.getInstance().clearCache();
            }
        } else if (recordSession.isUploadMode()) {
            RecordSessionManager.getInstance().clearCache();
        } else {
            RecordSessionManager.getInstance().updateSession(originalSession);
            RecordSessionManager.getInstance().saveDraftNow();
        }
    }

    /**
     * Bumping taskVersion makes effect runnables from earlier scheduleEffects calls skip their
     * work even after they leave the queue; clearing the handler drops the queued ones, including
     * the lyric ticker.
     */
    private void cancelPendingTasks() {
        taskVersion++;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacks(null);
    }

    /**
     * Muting sets the player's audio mute and sends the background track the offset for level 0;
     * unmuting restores the session's accompaniment level. Playback restarts afterwards.
     */
    private void reapplyBgmVolume() {
        if (bgmMuted) {
            playView.setAudioMute(true);
            playView.setBackgroundAudioVolume(recordSession.getAccompanyPath(), SoundEffectHelper.getInstance().mapLevelToOffset(0));
        } else {
            playView.setAudioMute(false);
            playView.setBackgroundAudioVolume(recordSession.getAccompanyPath(), SoundEffectHelper.getInstance().mapLevelToOffset(recordSession.getAccompanyTrackVolume()));
        }
        startPlayback();
    }

    /**
     * Unknown types return half the default volume, 5.
     */
    @Override
    public int getTrackVolume(int type) {
        int value = getDefaultVolume() / 2;
        switch (type) {
            case TRACK_VOICE:
                value = recordSession.getVoiceTrackVolume();
                break;
            case TRACK_ACCOMPANY:
                value = recordSession.getAccompanyTrackVolume();
                break;
        }
        return value;
    }

    /**
     * isDelay only marks the session as having a changed volume. The voice value is read back from
     * the session before mapping, so the player gets what the session stored. Levels pass through
     * SoundEffectHelper.mapLevelToOffset before they reach the player; other type values are
     * ignored.
     */
    @Override
    public void setTrackVolume(int type, int value, boolean isDelay) {
        if (isDelay) {
            recordSession.isChangeVolume = true;
        }
        switch (type) {
            case TRACK_VOICE:
                recordSession.setVoiceTrackVolume(value);
                value = recordSession.getVoiceTrackVolume();
                playView.setVolume(SoundEffectHelper.getInstance().mapLevelToOffset(value));
                break;
            case TRACK_ACCOMPANY:
                recordSession.setAccompanyTrackVolume(value);
                playView.setBackgroundAudioVolume(recordSession.getAccompanyPath(), SoundEffectHelper.getInstance().mapLevelToOffset(recordSession.getAccompanyTrackVolume()));
                break;
        }

    }

    /**
     * Set by onBgmReplaced and consumed once by refreshLyricState.
     */
    private boolean bgmReplaced=false;

    /**
     * Closes the music panel before opening the picker, which still refuses for multi-show or
     * isUgcFromTing sessions.
     */
    @Override
    public void pickMusic() {
        if(view!=null){
            view.hideBgMusicPanel();
            view.onHiddenChanged(false);
        }
        openMusicPicker();
    }

    /**
     * With a view attached: deletes the accompaniment PCM, points the session back at the
     * snapshot's origin merged file, reloads the player, clears the audio info, restores the
     * original accompaniment flag and resets the voice volume to 50 before refreshing the panels.
     */
    @Override
    public void onStop() {
        if(view!=null){
            view.hideBgMusicPanel();
            view.onHiddenChanged(false);
            FileUtil.deleteFile(recordSession.getAccompanyPcmPath());
            checkAccompanyMode();
            recordSession.setMergePath(originalSession.getOriginMergePath());
            playView.stop();
            playView.setDataSource(recordSession.getMergePath());
            scrollToPage(filterController.getCurrentIndex());
            recordSession.clearAudioInfo();
            recordSession.setOpenAccompany(recordSession.isOrgAccompanyMode);
            setTrackVolume(0, 50, false);
            refreshEditorState();
        }
    }

    /**
     * Reloads the topic from TopicInfoManager and re-reads the voice flag before replacing with
     * the original audio entity in accompany mode; in replaceBgm that flag decides whether a remux
     * is needed.
     */
    @Override
    public void switchAccompany() {
        if(view!=null){
            view.hideBgMusicPanel();
            view.onHiddenChanged(false);
            recordSession.setTopicInfo(TopicInfoManager.getInstance().getTopicInfo());
            hasUserVoice = recordSession.hasUserVoice();
            replaceBgm(recordSession.getOrgAudioEntity(), true);
        }
    }

    @Override
    public void showCutMusic() {
        if(view!=null){
            view.hideBgMusicPanel();
            view.onHiddenChanged(false);
            view.showCutMusic();
        }
    }

    @Override
    public void closePanel() {
        if(view!=null){
            view.hideBgMusicPanel();
            view.onHiddenChanged(false);
        }
    }

    /**
     * Must run before onSurfaceViewCreated and any playback call; the player is cast to
     * SvEditPlayView.
     */
    @Override
    public void onPlayerReady(EditPlayerView player) {
        this.playView = (SvEditPlayView) player;
    }

    /**
     * Reschedules itself every 200 ms while lyric sync runs and the music has a hash. Lyric time
     * is the music start offset plus the player position, so startMls 30000 at position 1500 gives
     * 31500. An empty hash ends the loop.
     */
    private Runnable lyricTicker = new Runnable() {

        @Override
        public void run() {
            if (lyricStopped) {
                return;
            }
            RecordSession session = recordSession;
            if (session != null && !TextUtils.isEmpty(session.getAudioHash())) {
                if (playView != null) {
                    // 更新歌词进度
                    updateLyricAt(session.getStartMls() + playView.getCurrentPosition());
                }
                scheduleLyricTick(200);
            }
        }

    };

    /**
     * Generation counter for scheduled effect switches, read by the background task and the
     * handler runnables in scheduleEffects.
     */
    private volatile int taskVersion;
    /**
     * Set by stopLyricSync and checked by the ticker, so a tick that has already left the queue
     * exits without rescheduling.
     */
    private boolean lyricStopped;
    private boolean lyricLoaded;
    private LyricManager lyricLoader;

    /**
     * Three outcomes. With no hash or an isUgcFromTing session, and likewise after a failed load,
     * the loader is released, sync stops and cut-music lyrics are hidden. After a successful load
     * they show only if the user also enabled lyrics.
     */
    private void refreshLyricState() {
        RecordSession session = recordSession;
        if (session == null || TextUtils.isEmpty(session.getAudioHash()) || session.isUgcFromTing()) {
            lyricLoaded = false;
            if (lyricLoader != null) {
                lyricLoader.release();
            }
            lyricLoader = null;
            stopLyricSync();
            view.resetCutMusic(false);
        } else {
            lyricLoaded = loadLyricForHash(session.getAudioHash());
            if (lyricLoaded){
                if (canShowLyric()) {
                    view.resetCutMusic(true);
                } else {
                    view.resetCutMusic(false);
                }
            } else {
                lyricLoaded = false;
                if (lyricLoader != null) {
                    lyricLoader.release();
                }
                lyricLoader = null;
                stopLyricSync();
                view.resetCutMusic(false);
            }
        }
        // Right after a music replacement the lyric checkbox is set from the new lyrics: it is
        // checked only with at least two lines, so a single-line or missing lyric leaves it off.
        if(bgmReplaced){
            bgmReplaced = false;
            boolean showLyric = false;
            if (lyricLoaded){
                LyricData lyricData = lyricLoader!=null?lyricLoader.getLyricData():null;
                if(lyricData==null || lyricData.getLines().length<2){
                    showLyric = false;
                }else {
                    showLyric = true;
                }
            }
            if(subscriptions!=null && subscription!=null){
                subscriptions.remove(subscription);
            }
            view.setLyricChecked(showLyric);
        }
    }

    /**
     * The hash is only checked for emptiness; the lyrics come from the session's lyric path. The
     * LyricManager instance is fetched and attached to the lyric view once, then reused. A missing
     * file, a thrown exception or a result without data each return false.
     */
    private boolean loadLyricForHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        if (lyricLoader == null) {
            lyricLoader = LyricManager.getInstance();
            lyricLoader.attachLyricView(view.getLyricView());
        }
        LyricLoadResult result = null;
        final String fileName = recordSession.getLyricPath();
        if (FileUtil.isFileExist(fileName)) {
            try {
                result = lyricLoader.loadLyric(fileName);
            } catch (Exception e) {
                FxLog.debug(TAG, Log.getStackTraceString(e));
            }
        }
        if (result == null || result.lyricData == null) {
            return false;
        }
        lyricLoader.setLyricData(result.lyricData);
        return true;
    }

    /**
     * Removes any pending tick first, so at most one ticker is queued; a delay of 0 posts it for
     * the next pass of the loop.
     */
    private void scheduleLyricTick(long delay) {
        mainHandler.removeCallbacks(lyricTicker);
        if (delay != 0) {
            mainHandler.postDelayed(lyricTicker, delay);
        } else {
            mainHandler.post(lyricTicker);
        }
    }

    private void updateLyricAt(long mls) {
        pushLyricProgress(false, mls);
    }

    /**
     * Does nothing without a player; otherwise starts it and realigns the lyrics and time effects
     * to the current position.
     */
    private void startPlayback() {
        if (playView != null) {
            playView.start();
            resumeLyricSync();
            scheduleEffects();
        }
    }
    /**
     * Clears the stopped flag even when lyrics cannot show. When they can, progress is reset at
     * the current position and the ticker runs once synchronously, after which it reschedules
     * itself.
     */
    private void resumeLyricSync() {
        lyricStopped = false;
        if (canShowLyric()) {
            view.resetCutMusic(true);
            final long currentPosition = playView.getCurrentPosition();
            final long musicDuration = playView.getDuration();
            FxLog.debug(TAG,"playPosition "+currentPosition);
            FxLog.debug(TAG,"duration "+musicDuration);
            pushLyricProgress(true, currentPosition);
            if (lyricTicker != null) {
                lyricTicker.run();
            }
        }
    }

    private void stopLyricSync() {
        lyricStopped = true;
        mainHandler.removeCallbacks(lyricTicker);
    }

    /**
     * Ignored while stopped or when lyrics cannot show. restart resets the manager's progress
     * before seeking. The session's adjustMs is added to every position, so 31500 with an
     * adjustment of -200 seeks to 31300.
     */
    private void pushLyricProgress(boolean restart, long mls) {
        FxLog.debug(TAG,"updateLyricProgress: isStoped : " + lyricStopped + "canShowLyric: " + canShowLyric());
        if (lyricStopped || !canShowLyric()) {
            return;
        }
        if (lyricLoader != null) {
            if (restart) {
                lyricLoader.resetProgress();
            }
            lyricLoader.seekTo(mls + recordSession.getAdjustMs());
            lyricLoader.refreshView();
        }
    }

    /**
     * Applies the time effect for the current position at once, then starts a new generation. The
     * background task recomputes the effect at the position it reads and queues one handler
     * runnable per node that has not started yet, delayed by its start minus that position: with
     * position 4000 and a node at 6500, the switch is posted 2500 ms later.
     */
    private void scheduleEffects() {
        final int startEffectType = recordSession.checkEffectType(new RecordSession.EffectNode(-1, playView.getCurrentPosition() + 1));
        FxLog.debug(TAG, "start play with effect :" + startEffectType);
        playView.getEditEffectWrapper().setTimeEffect(startEffectType);
        taskVersion++;
        AsyncTask.loadAsync(this, new ITask<Void>() {
            private int taskId = taskVersion;
            @Override
            public Void run() {
                try {
                    final long currentMls = playView.getCurrentPosition();
                    FxLog.debug(TAG, "current mls is :" + currentMls);

                    final int startEffectType = recordSession.checkEffectType(new RecordSession.EffectNode(-1, ((int) currentMls) + 1));
                    FxLog.debug(TAG, "start effect is ->"+startEffectType);
                    // Applied only if no newer scheduleEffects or cancelPendingTasks call has
                    // bumped the version in the meantime.
                    if(taskId == taskVersion) {
                        playView.getEditEffectWrapper().setTimeEffect(startEffectType);
                    }
                    for (final RecordSession.EffectNode node : recordSession.getNodes()) {
                        final int effectType = recordSession.checkEffectType(node);
                        // Nodes that have already started are skipped, since the start-effect
                        // check covers them.
                        if (node.getStartTime() >= currentMls) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FxLog.debug(TAG, "taskId->" + taskId + " flag->" + taskVersion + " .intent to setEffect to " + effectType + " at : " + node.getStartTime()+" now PlayPosition is :"+playView.getCurrentPosition());
                                        // Runs only for the current generation and while playing,
                                        // so a paused or rescheduled player keeps its current
                                        // effect.
                                        if(taskId == taskVersion && playView.isPlaying()) {
                                            playView.getEditEffectWrapper().setTimeEffect(effectType);
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }, node.getStartTime()-currentMls);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        }, new IResult<Void>() {
            @Override
            public void onSuccess(Void ret) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * what values used by onPrepared and sendViewMessage.
     */
    private static final int MSG_INNER_VIEW_HANDLE = 1;
    private static final int MSG_VIEW_VIDEO_DURATION = 0;


    /**
     * A null message is replaced by a fresh one; the given what overwrites the message's own
     * before the view handles it.
     */
    public void sendViewMessage(int what, Message msg) {
        if (msg == null) {
            msg = Message.obtain();
        }
        msg.what = what;
        view.handle(msg);
    }

}
