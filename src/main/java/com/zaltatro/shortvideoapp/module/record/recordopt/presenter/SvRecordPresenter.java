/*
 * Runs the short-video recording page as the presenter between a view callback and an
 * IRecordManager, keeping the RecordSession that holds recorded segments, music choice and limits.
 * The constructor restores or builds the session, then loads preferences, the filter controller
 * and the MP3 player; initRecord binds the manager to the GL surfaces and registers its callbacks.
 * A recording goes from countDownStartRecord or resume, through the start listener and the
 * per-frame updateRecordProgress, to pause, which closes or drops the current segment. stop merges
 * all segments, optionally replaces the audio track, takes a cover frame and opens the publish
 * page. Results reach the view as integer message codes sent synchronously through postMessage,
 * and the volatile flags recordState, saving and completed are shared with the manager's surface
 * and playback callbacks.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zaltatro.common.util.EncodeModeHelper;
import com.zaltatro.common.util.MediaCodecConfig;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.SvStorageUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.timer.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.filter.costar.CostarRender;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideo.media.utils.HeadsetStateManager;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResPaths;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SoundEffectHelper;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterPagerDelegate;
import com.zaltatro.shortvideoapp.module.media.MediaLoader;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.RecordOption;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SvRecordPresenter implements RecordContract.RecordPresenter, MediaLoader.OnContentChangedListener {

    /**
     * Every method except clearDjAudio, setAudio, isMp3Mode and hasAccompanyMusic dereferences
     * this without a null check. It is null only when restoreState found no session and closed the
     * page.
     */
    private RecordSession session;
    /**
     * Keyed by beauty category; setFilterParam reads keys 1 and 2 here so that changing one face
     * value keeps the other.
     */
    private SparseArray<SvBeautyParam> beautyParams = new SparseArray<>();
    private boolean filterEnabled;
    private RecordEffectWrapper effectWrapper = null;
    private RecordCameraWrapper cameraWrapper = null;
    /**
     * Last panel passed to setState; STATE_NORMAL (0) means no panel is open, and 8 also stops the
     * accompaniment preview.
     */
    private int pageState;
    /**
     * Set on each drawn frame and never cleared here; switchCamera does nothing until the first
     * frame has been drawn.
     */
    private volatile boolean surfaceReady = false;
    /**
     * Copied from RecordOption.level in setCurrentItem and handed to the record manager when a
     * recording is prepared.
     */
    private int playSpeed = 0;
    private SvCountDownHelper countDownHelper; //倒计时重点录制助手
    /**
     * Cleared by countDownStartRecord and set by onStartRecord; until it is true,
     * updateRecordProgress neither moves the segment end nor checks the limit.
     */
    private boolean recordingStarted = false;
    /**
     * Filled from the record manager in onPrepareRecord and onPrepared. Zero means unknown, and
     * isReady then checks only the time limit.
     */
    private volatile long playDurationMs = 0L; //歌曲播放长度
    private RecordOption currentItem; //录制速度
    private List<RecordOption> items;
    /**
     * Makes stop run once. It is cleared only by onSaveFailed or at the end of openPublish.
     */
    private volatile boolean saving = false; //保存中

    private Handler handler;
    private RecordContract.RecordViewCallback view;
    private FilterController filterController;
    /**
     * Index of the committed filter page; stays -1 until the first scrollToPage or selectPage.
     */
    private int filterIndex = -1;
    private boolean recordedBefore = true;
    private SvRecordTimeLimit timeLimit;//录制时长限制
    private List<SvRecordTimeLimit> timeLimits;//录制时长限制列表
    /**
     * Index into getTimeLimits(), chosen in loadPreferences and changed by selectIndex.
     */
    private int timeLimitIndex;//录制时长限制index
    private rx.subscriptions.CompositeSubscription subscriptions; //订阅管理器
    /**
     * Set when playback completes; isReady returns false while it is set, and resume and
     * removeLastSegment clear it.
     */
    private volatile boolean completed = false; //是否录制已经完成
    private AudioEntity accompanyAudio = null; //伴奏音乐
    /**
     * True between startAccompany and stopAccompany; stopAccompany releases the shared AudioPlayer
     * only when this is set.
     */
    private boolean accompanyStarted = false; //伴奏音乐已播放
    private volatile boolean countingDown = false; //正在倒计时
    /**
     * False until the first onResume. It is reset when new music is picked, so the next resume
     * starts the accompaniment preview again.
     */
    private boolean firstResume = false;
    private boolean lyricShown; //歌词已显示
    private boolean accompanyLrcDefault; //带伴奏歌词默认是否开启
    private boolean noAccompanyLrcDefault; //不带伴奏歌词默认是否开启
    private boolean vodModeDefault;
    private int prevState = -1;
    private MediaLoader mediaLoader;
    private int prevPage = -1;
    /**
     * Set to 4 by resume, to 1 by onPrepareRecord, to 3 while pause closes the segment and to 0
     * once pause is done. isRecording treats 1 and 4 as recording.
     */
    private volatile int recordState;
    private IRecordManager recordManager;
    private boolean accompanyOn = false; //是否带伴奏
    private static final int STATE_NORMAL = 0;
    private String arId;
    private MediaPlayer bgmPlayer;
    /**
     * Set by the MediaPlayer prepared callback; isBgmPlaying asks the player nothing until this is
     * true.
     */
    private boolean bgmPrepared = false;

    /**
     * Bound just before startRecordVideo and unbound in pause, so its callbacks arrive only for
     * the segment being started.
     */
    private MVController.OnStartRecordListener startRecordListener = new MVController.OnStartRecordListener() {
        @Override
        public void onPrepareRecord(MVController mvController) {
            if (recordManager != null) {
                // Moves the state from 4 to 1, which is what updateRecordProgress needs and what
                // lets pause stop the segment instead of retrying.
                recordState = 1;
                recordManager.setPlaySpeed(playSpeed);
                recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
                // Read here so that isReady can compare segment ends with the music length from
                // the first frame on.
                playDurationMs = recordManager.getPlayDurationMs();
            }
        }

        @Override
        public void onStartRecord(MVController mvController) {
            FxLogger.debug("SvRecordPresenter", SystemClock.elapsedRealtime() + ". start record. speed : " + playSpeed);
            // From now on, each drawn frame moves the current segment's end in
            // updateRecordProgress.
            recordingStarted = true;
            postMessage(26, Message.obtain());
        }
    };
    long resumeTimeMs;

    /**
     * restoreState runs before view.receive and before the record manager exists, so it may only
     * use the view and the session. When no session was found, initPanels and the event are
     * skipped, but construction still completes.
     */
    public SvRecordPresenter(RecordContract.RecordViewCallback view,
                             Bundle savedInstanceState) {
        final long t1 = SystemClock.elapsedRealtime();
        this.view = view;
        restoreState(savedInstanceState);
        this.view.receive(this);
        recordManager = new RecordManagerImpl();
        if (session != null) {
            this.view.initPanels();
            if (!session.isMultiShowMode()) {
                EventLogger.onEvent("dk_record_vod_switch_show");
            }
        }
        // Holds the file-deletion and cover-loading subscriptions so that releaseResources can
        // cancel them all.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "init cost time: " + (SystemClock.elapsedRealtime() - t1));
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        session = readSession(savedInstanceState);
        // With no session, the page is closed and no preferences, filters or codec configuration
        // are set up.
        if (session == null) {
            view.finishActivity();
            return;
        }
        session.setSrc(1);
        loadPreferences();
        initFilterController();
        initBgmPlayer();
        MediaCodecConfig.getInstance().init();
    }

    /**
     * A session saved in the bundle wins and is pushed back into RecordSessionManager, so the
     * singleton and this presenter share one instance. Otherwise key_src (default 1) picks a
     * session from the manager. Source 4 returns it untouched, while other sources get the
     * intent's audio, multi-show data and topic written onto it.
     */
    private RecordSession readSession(Bundle savedInstanceState) {
        FxLogger.debug("SvRecordPresenter", "getIntentData savedInstanceState is null ? " + (savedInstanceState == null));
        boolean isBrowse = false;
        if (savedInstanceState != null) {
            RecordSession savedSession = savedInstanceState.getParcelable("KEY_SAVE_SESSION_RECORD");
            if (savedSession != null) {
                RecordSessionManager.getInstance().updateSession(savedSession);
                return savedSession;
            }
        }
        Intent data = ((Activity) view.getContext()).getIntent();
        int src = data.getIntExtra("key_src", 1);
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "record src: " + src);
        }
        RecordSession currentSession = RecordSessionManager.getInstance().getSessionForSource(src);
        if (src == 4) {
            isBrowse = true;
        }
        if (isBrowse) {
            return currentSession;
        }
        AudioEntity audioEntity = data.getParcelableExtra("key_video_audio_info");
        SVMultiShowData multiShowData = data.getParcelableExtra("multi_show_data");
        currentSession.setSVMultiShowData(multiShowData);
        currentSession.updateAudioInfo(audioEntity);
        currentSession.setTopicInfo((VideoTopicExtraInfoEntity) data.getParcelableExtra("key_topic"));
        return currentSession;
    }

    @Override
    public boolean isValid() {
        // Delegates to the view's active state; onError consults this before acting.
        return view.isActive();
    }

    @Override
    public void pickMusic() {
        setState(STATE_NORMAL);
        if (getRecordSession().hasMusic()) {
            EventLogger.onEvent("dk_record_select_music_change");
        } else {
            EventLogger.onEvent("dk_record_select_music_show");
        }
        if (accompanyOn) {
            EventLogger.onEvent("dk_record_select_music_vod");
        }
        FxLog.debug("SvRecordPresenter", "select music");
        final Intent gotoIntent = new Intent();
        gotoIntent.setClass(view.getContext(), AudioChoiceActivity.class);
        gotoIntent.putExtra("audio_mode", 1);
        if (accompanyOn) {
            gotoIntent.putExtra("audio_filter", 1);
        }
        gotoIntent.putExtra("cur_record_duration", getMinDuration());
        gotoIntent.putExtra("cur_record_max_duration", getMaxDuration());
        if(session.getTopicInfo() != null){
            gotoIntent.putExtra("KEY_EXTRA_TOPIC",session.getTopicInfo());
        }
        ((Activity) view.getContext())
                .startActivityForResult(gotoIntent, 1001);
    }

    @Override
    public void onStop() {
        EventLogger.onEvent("dk_record_select_music_empty");
        //切换到普通模式停止伴奏
        stopAccompany();
        setState(STATE_NORMAL);
        session.clearAudioInfo();
        accompanyAudio = null;
        playDurationMs = 0L;
        // The PCM path is read from the session now and the file is deleted on an IO thread.
        clearAccompanyPcm();
        postMessage(31, Message.obtain());
    }

    @Override
    public void showCutMusic() {
        EventLogger.onEvent("dk_record_clip_song_show");
        setState(8);
    }

    @Override
    public void closePanel() {
        setState(STATE_NORMAL);
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it stores the new state in the session
     * and in preferences under two keys that differ only in case, with loadPreferences reading the
     * upper-case one. It picks the lyric default for the new mode and turns DJ audio off if it was
     * on. Then it starts or stops the preview and posts 33 and 18.
     */
    public void setAccompanyEnabled(boolean enabled) {
        if (accompanyOn == enabled) {
            return;
        }
        accompanyOn = enabled;
        boolean originDJ = session.isAddDJAudio();
        session.setOpenAccompany(accompanyOn);
        // For example, switching on with accompanyLrcDefault true shows lyrics, while switching
        // off uses noAccompanyLrcDefault.
        setLyricShown(accompanyOn ? accompanyLrcDefault : noAccompanyLrcDefault);
        PrefsUtils.put(view.getContext(), "CURRENT_SV_RECORD_ACCOMPANY_STATUS", accompanyOn);
        if(originDJ){
            session.setAddDJAudio(false);
        }
        PrefsUtils.put(view.getContext(), "current_sv_record_accompany_status", accompanyOn);
        if (accompanyOn) {
            EventLogger.onEvent("dk_record_vod_switch_click2");
            startAccompany();
        } else {
            stopAccompany();
        }
        EventLogger.onEvent("dk_record_vod_switch_click");
        postMessage(33, Message.obtain());
        postMessage(18, Message.obtain());
    }

    @Override
    public boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void openFeedBack() {
        PageNavigator.openFeedBack(view.getContext());
    }

    @Override
    public SparseArray<SvBeautyParam> getBeautyParams() {
        return beautyParams;
    }

    @Override
    public void onContentChanged(boolean selfChange, Uri uri) {
        if (uri != null && FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "selfChange: " + selfChange + "Uri=" + uri.toString());
        }
        loadCovers();
    }

    @Override
    public void clearDjAudio(boolean enabled) {
        if (session == null) {
            return;
        }
        if (session.getDJEntity() != null && session.hasDJSource()) {
            return;
        }
        session.setAddDJAudio(false);
    }

    @Override
    public void setAudio(AudioEntity audio) {
        if (session != null) {
            session.updateAudioInfo(audio);
        }
    }

    @Override
    public long getPlayPositionMs() {
        return recordManager != null ? recordManager.getPlayPositionMs() : 0L;
    }

    @Override
    public void setLyricShown(boolean shown) {
        if (lyricShown == shown) {
            return;
        }
        lyricShown = shown;
        postMessage(shown ? 19 : 20, Message.obtain());
        PrefsUtils.put(view.getContext(), "current_sv_record_lyric_show_status", lyricShown);
    }

    @Override
    public boolean isLyricShown() {
        return lyricShown;
    }

    @Override
    public boolean isPlayingSingHighModePreView() {
        return hasAccompanyMusic() &&
                getRecordSession().getFileSegments().isEmpty() &&
                (!firstResume || accompanyStarted);
    }

    /**
     * Requires a session and must be called after construction. The wrappers are read only after
     * init because the manager creates them there. Callbacks are bound before notifyReady so that
     * no surface event is missed, and a session with no segments and no high point opens panel 8
     * at once.
     */
    public void initRecord() {
        Activity activity = (Activity) view.getContext();
        final GLSurfaceView display = view.getRecordSurface();
        recordManager.init(activity, display);
        effectWrapper = recordManager.getRecordEffectWrapper();
        cameraWrapper = recordManager.getRecordCameraWrapper();
        final GLSurfaceView preview = view.getPreviewSurface();
        //设置双人合拍
        if (session.isMultiShowMode() && preview != null) {
            CostarRender costarRender = new CostarRender(view.getContext(), preview);
            if (effectWrapper != null) {
                effectWrapper.setCostarCallback(costarRender);
            }
        }
        //绑定回调
        bindRecordListeners();
        initRecordView();
        notifyReady();
        final boolean empty = !session.hasHighPoint() && (session.getFileSegments() == null || session.getFileSegments().isEmpty());
        if (empty) {
            setState(8);
        }
    }

    private void notifyReady() {
        postMessage(32, Message.obtain());
    }

    @Override
    public void onResume() {
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "onResume: ");
        }
        resumeTimeMs = SystemClock.elapsedRealtime();
        RecordSessionManager.getInstance().startAutoSave();
        session.setSrc(1);
        onResumeAccompany();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPage(filterController.getFilterCount());
            }
        }, 500);
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "costonresume : " + (SystemClock.elapsedRealtime() - resumeTimeMs));
        }
    }

    @Override
    public void onPause() {
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "onPause: ");
        }
        stopAccompany();
        cancelCountDown();
        RecordSessionManager.getInstance().stopAutoSave();
        pause(); //暂停录制
        if (pageState != STATE_NORMAL) {
            setState(STATE_NORMAL);
        }
        if (cameraWrapper != null) {
            cameraWrapper.release();
        }
    }

    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public boolean isInitialized() {
        return MediaCodecConfig.getInstance().isEnabled();
    }

    /**
     * Nulling the helper means the next countdown always builds a fresh timer.
     */
    private void cancelCountDown() {
        if (countDownHelper != null) {
            countDownHelper.cancel();
            countDownHelper = null;
        }
    }

    @Override
    public void releaseResources() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (cameraWrapper != null) {
            cameraWrapper.release();
            cameraWrapper = null;
        }
        if (effectWrapper != null) {
            effectWrapper.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaLoader != null) {
            mediaLoader.setListener(null);
            mediaLoader.release();
        }
        releaseRecordManager();
        stopBgm();
    }

    @Override
    public void onDestroy() {
        if (isRecording()) {
            pause();
            setState(STATE_NORMAL);
            return;
        }
        cancelCountDown();
        if (getPageState() != STATE_NORMAL) {
            if (getPageState() == 8) {
                postMessage(19, Message.obtain());
            }
            setState(STATE_NORMAL);
        } else if (session == null || session.getFileSegments() == null || session.getFileSegments().isEmpty()) {
            RecordSessionManager.getInstance().clearCache();
            ((Activity) view.getContext()).finish();
        } else {
            if (RecordSessionManager.getInstance().isSessionDraft()) {
                RecordSessionManager.getInstance().clearCache();
                ((Activity) view.getContext()).finish(); //清理草稿
            } else {
                view.showDialog(4); //询问用户是否保存草稿
            }
        }
    }

    /**
     * 1001 returns from pickMusic; 8700 only matters on cancel, where the session in the manager
     * is put back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "onActivityResult");
        }
        switch (requestCode) {
            case 1001: {        //音乐发生变化 切换音乐设定
                session.hasMusic();
                if (resultCode == Activity.RESULT_OK) { //选择歌曲
                    EventLogger.onEvent("dk_record_select_music_success");
                    final AudioEntity audioEntity = data.getParcelableExtra("music");
                    if (audioEntity != null) {
                        // Cached accompaniment state is reset before the new audio is applied, so
                        // startAccompany rebuilds accompanyAudio from the new session data.
                        accompanyAudio = null;
                        firstResume = false;
                        playDurationMs = 0L;
                        clearAccompanyPcm(); //清理伴奏pcm
                        session.updatePayAudioInfo(audioEntity);
                        setAudio(audioEntity);
                        checkTopicAudio(audioEntity);
                        // Rebuilds the MP3 player for the new path; it does nothing outside MP3
                        // mode.
                        initBgmPlayer();
                        // True only if accompaniment was on and the new song has an accompaniment
                        // track. For example, with accompaniment on and a song without one, this
                        // is false and setAccompanyEnabled(false) stops the preview. If
                        // accompaniment was already off, the call returns at once.
                        boolean newOnState = !accompanyOn || !session.hasAccompany() ? false : true;
                        setAccompanyEnabled(newOnState);
                        postMessage(31, Message.obtain());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    postMessage(36, Message.obtain());
                }
                break;
            }
            // If no source-0 session exists, the current session is registered. If a different one
            // exists, the source-1 session is fetched first, then the current one is registered
            // and the presenter switches to the fetched session.
            case 8700: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    final RecordSession fakeSession = RecordSessionManager.getInstance().getSessionForSource(0);
                    if (fakeSession == null) {
                        RecordSessionManager.getInstance().updateSession(session);
                    } else if (fakeSession != session) {
                        final RecordSession cameraSession = RecordSessionManager.getInstance().getSessionForSource(1);
                        RecordSessionManager.getInstance().updateSession(session);  //重置当前session
                        session = cameraSession;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The topic survives when there is no topic, when the topic lists no audio, or when the chosen
     * audio_id matches one in its list. For example, with topic ids {5, 9} and chosen id 7, the
     * topic is removed from the session.
     */
    private void checkTopicAudio(AudioEntity audioEntity) {
        boolean find = true;
        //改配乐时验证是否有话题配乐
        if (session.getTopicInfo() != null) {
            List<TopicEntity.AudioInfo> audioInfoList = session.getTopicInfo().getAudioInfoList();
            if (audioInfoList != null && !audioInfoList.isEmpty()) {
                find = false;
                for (int i = 0; i < audioInfoList.size(); i++) {
                    if (audioEntity.audio_id == audioInfoList.get(i).audio_id) {
                        find = true;
                        break;
                    }
                }
            }
        }
        if (!find) {
            session.setTopicInfo(null);
        }
    }

    @Override
    public void scrollToPage(int position) {
        filterIndex = position;
        filterController.selectFilter(filterIndex);
        filterController.saveSelectedFilter();
        view.onFilterSelected(filterController.getFilterCount());
        session.setFilterData(filterController.getCurrentFilter());
        if (effectWrapper != null) {
            String filterPath = filterController.getFilterPath(filterIndex);
            float intensity = filterController.getFilterIntensity(filterIndex);
            effectWrapper.filterSetOnlyOne(filterPath, intensity);
        }
    }

    @Override
    public void selectPage(int targetPage) {
        if (filterIndex != targetPage) {
            filterIndex = targetPage;
            filterController.selectFilter(targetPage);
            view.onFilterSelected(targetPage);
            filterController.saveSelectedFilter();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, int direction) {
        String oldPngPath;
        float oldIntensity;
        String newPngPath;
        float newIntensity;
        if (direction == FilterPagerDelegate.STATE_LEFT) { //往左 往前
            // With a max index of 10 and position 9, goIndex is min(10, 9) = 9, so both sides are
            // the same filter.
            final int goIndex = Math.min(position + 1, filterController.getMaxIndex() - 1);
            oldPngPath = filterController.getFilterPath(position);
            oldIntensity = filterController.getFilterIntensity(position);
            newPngPath = filterController.getFilterPath(goIndex);
            newIntensity = filterController.getFilterIntensity(goIndex);
            Log.d("zgq", "<<< scroll left index = " + position + " goIndex = " + goIndex + " offset = " + positionOffset);
        } else { //前与中间切换
            oldPngPath = filterController.getFilterPath(position);
            oldIntensity = filterController.getFilterIntensity(position);
            newPngPath = filterController.getFilterPath(filterIndex);
            newIntensity = filterController.getFilterIntensity(filterIndex);
            Log.d("zgq", "<<< scroll right index = " + position + " mCurFilter = " + filterIndex + " offset = " + positionOffset);
        }
        if (effectWrapper != null) {
            final float weight = 1.0f - positionOffset;
            effectWrapper.filterSwitch(oldPngPath, oldIntensity, newPngPath, newIntensity, weight);
        }
    }

    @Override
    public FilterController getFilterController() {
        return filterController;
    }

    @Override
    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    @Override
    public int getCurrentPage() {
        return filterIndex;
    }

    @Override
    public void setFilterParam(int category, String name, float current) {
        if (effectWrapper != null) {
            float otherValue = 0;
            switch (category) {
                case 1: {
                    final SvBeautyParam param = beautyParams.get(2);
                    if (param != null) {
                        otherValue = param.mCurValue;
                    }
                    effectWrapper.setBeautyFace(otherValue, current, DynamicResPaths.getInstance().getFaceWhitePath());
                    break;
                }
                case 2: {
                    final SvBeautyParam param = beautyParams.get(1);
                    if (param != null) {
                        otherValue = param.mCurValue;
                    }
                    effectWrapper.setBeautyFace(current, otherValue, DynamicResPaths.getInstance().getFaceWhitePath());
                    break;
                }
                case 3: { //大眼
                    effectWrapper.setBigEye(current);
                    break;
                }
                case 4: {
                    effectWrapper.setThinFace(current);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public int getPageState() {
        return pageState;
    }

    @Override
    public void switchCamera() {
        if (cameraWrapper != null && cameraWrapper.getCamera() != null && surfaceReady) {
            cameraWrapper.switchCamera();
            session.setCameraFacing(cameraWrapper.getCameraFacing());
            postMessage(22, Message.obtain(null, 0, 1, 0));
        }
    }

    /**
     * Called from onSurfaceCreated. It asks for 1280x720 and starts the preview only when the
     * wrapper exists, that is, after initRecord.
     */
    public void openCamera() {
        final long t1 = SystemClock.elapsedRealtime();
        if(cameraWrapper != null){
            cameraWrapper.open(1280, 720, 1);
            cameraWrapper.startPreview();
            postMessage(22, Message.obtain(null, 0, 1, 0));
        }
        FxLogger.debug("SvRecordPresenter", "setUpCamera: cost time:" + (SystemClock.elapsedRealtime() - t1));
    }

    /**
     * Connects the recorder's surface, seek, prepare, completion and error callbacks to this
     * presenter; releaseRecordManager clears them all again.
     */
    private void bindRecordListeners() {
        //SurfaceView事件监听
        recordManager.setSurfaceChangedListener(new MVController.OnSurfaceChangedListener() {

            @Override
            public void onSurfaceChanged() {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "onSurfaceChanged is main loop : " + isOnMainThread());
                }
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "costonresume : " + (SystemClock.elapsedRealtime() - resumeTimeMs));
                }
            }

            @Override
            public void onSurfaceCreated() {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "onSurfaceCreated is main loop : " + isOnMainThread());
                }
                // The camera opens when the surface exists, so a surface created after onPause
                // released the camera opens it again.
                openCamera();
                SvBeautyReportEntity.getInstance().setupInGlThread();
            }

            @Override
            public void onDrawFrame() {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "onDrawFrame is main loop : " + isOnMainThread());
                }
                // Each frame also drives the recording progress, so the segment end and the
                // automatic stop are both checked once per frame.
                surfaceReady = true;
                updateRecordProgress();
            }
        });
        //拖动完成
        recordManager.setOnSeekCompletion(new MVController.OnSeekCompletionListener() {
            @Override
            public void OnSeekCompletion(MVController mvController) {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "OnSeekCompletion is main loop : " + isOnMainThread());
                }
            }
        });
        //播放准备完成
        recordManager.setOnPreparedListener(new MVController.OnPreparedListener() {
            @Override
            public void onPrepared(MVController mvController, int videoWidth, int videoHeight) {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "onPrepared is main loop : " + isOnMainThread());
                }
                playDurationMs = recordManager.getPlayDurationMs();
                FxLogger.debug("SvRecordPresenter", "onPrepared: mPlayDurationMs:" + playDurationMs);
            }
        });
        //播放完成
        recordManager.setOnCompletionListener(new MVController.OnCompletionListener() {
            @Override
            public void onCompletion(MVController mvController) {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "onCompletion is main loop : " + isOnMainThread());
                }
                // Playback has reached its end, so isReady refuses further recording until resume
                // or removeLastSegment clears this.
                completed = true;
                pauseBgm();
            }
        });
        //播放错误
        recordManager.setOnErrorListener(new MVController.OnErrorListener() {
            @Override
            public void onError(MVController mvController, int responseCode, int extra) {
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "onError is main loop : " + isOnMainThread());
                }
                if (isValid()) {
                    return;
                }
                view.dismissDialog(3);
                if (responseCode == 12 || responseCode == 11) { //硬编相关错误直接使用软编码
                    if (FxLogger.enabled) {
                        FxLogger.debug("SvRecordPresenter", "硬编相关错误: ");
                    }
                    EncodeModeHelper.getInstance().setEnabled(false);
                }
                if (saving) {
                    onSaveFailed();
                } else if (isRecording()) {
                    if (DeviceUtils.getSdCardAvailableMb() < 300L
                            || (int) (DeviceUtils.getDataAvailableKb() / 1024L) < 300) {
                        view.showText("空间不足，请清理手机空间");
                    } else {
                        view.showTextRes(R.string.a_t);
                    }
                    final RecordFileSegment currentSegment = session.getCurrentSegment();
                    if (currentSegment != null) {
                        // Forcing state 1 makes pause take the full stop path instead of returning
                        // at 0/3 or retrying at 4.
                        recordState = 1;
                        // Code 8 adds dialog 1 before the segment is stopped.
                        if (responseCode == 8) {
                            view.showDialog(1);
                        }
                        recordManager.stopRecord(true);
                        currentSegment.setDamaged(true); //文件受损
                        pause();
                    }
                }
            }
        });
    }

    /**
     * 停止录制视频
     */
    @Override
    public void pause() {
        cancelCountDown();
        if (recordState == 0 || recordState == 3) { //防止重复调用
            return;
        }
        if (recordState == 4) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            }, 100);
            return;
        }
        FxLogger.debug("SvRecordPresenter", "stopRecord");
        recordState = 3;
        if (recordManager != null) {
            long duration;
            final RecordFileSegment currentSegment = session.getCurrentSegment();
            if (currentSegment != null) {
                final long recordPosition = recordManager.getRecordPositionMs();
                // For example, with startMls 2000 and a record position of 7000, the duration is
                // 5000. Without music, a segment starting at 3000 ends at 8000; with music, endms
                // is 5000.
                duration = recordPosition - session.getStartMls();
                if (session.isAudioFileTypeMP3()) {
                    currentSegment.endms = currentSegment.startms + recordManager.getRecordPositionMs();
                } else {
                    if (duration > 0) {
                        final boolean hasAudio = session.hasMusic();
                        currentSegment.endms = !hasAudio ? duration + currentSegment.startms : duration;
                    }
                }
                // A segment that is invalid, damaged, or 300 ms or shorter while the total is
                // still under the limit is dropped through deleteLastSegment(true), which removes
                // the last segment and its file.
                if (currentSegment.isFileSizeInvalid() || currentSegment.isDamaged() || (currentSegment.getDuration() <= 300 && session.getRecordedDuration() < getMaxDuration())) { //录制过短或者文件异常 不做统计
                    FxLogger.debug("SvRecordPresenter", "stopRecord  RecordPosition= " + recordManager.getRecordPositionMs());
                    deleteLastSegment(true);
                } else {
                    EntranceManager.getInstance().reportBeautyInfo(currentSegment.path);
                }
            }
            // The start listener is detached first so that a late prepare callback cannot set the
            // state back to 1 after this stop.
            unbindStartListener();
            recordManager.stopRecord(true);
            FxLogger.debug("SvRecordPresenter", "mMvController.stopRecord");
        }
        recordState = 0;
        // Posted to the main looper so the panel switch and message 37 happen there, whichever
        // thread reached pause.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
                postMessage(37, Message.obtain());
            }
        });
        pauseBgm();
    }

    @Override
    public boolean isRecording() {
        return recordState == 1 || recordState == 4;
    }

    @Override
    public boolean isReady() {
        if (completed) return false;
        boolean result;
        if (session.isMultiShowMode()) {
            //双人合拍是否已经准备好
            result = session.isMultiShowAllPrepared() && session.getRecordedDuration() < session.getMultiShowRecordLimit();
        } else {
            final RecordFileSegment currentSegment = session.getCurrentSegment();
            long endPosition = currentSegment != null ? currentSegment.endms : 0L;
            if (TextUtils.isEmpty(session.getAudioPath())) {
                result = getRecordSession().getRecordedDuration() < getMaxDuration();
            } else {
                if (session.isCutMusicMode()) { //截音乐
                    final int zoneDuration = (int) (session.getEndMls() - session.getStartMls());
                    final long segDuration = getRecordSession().getRecordedDuration();
                    result = segDuration < getMaxDuration() && segDuration < zoneDuration;
                } else {
                    if (playDurationMs <= 0) {
                        result = getRecordSession().getRecordedDuration() < getMaxDuration();
                    } else {
                        // For example, a play length of 30000 with startMls 10000 gives 20000, so
                        // recording is allowed while the current segment ends before 20000.
                        long audioPosition = playDurationMs - session.getStartMls();
                        result = getRecordSession().getRecordedDuration() < getMaxDuration()
                                && endPosition < audioPosition;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void deleteLastSegment(boolean confirmed) {
        if (confirmed) {
            removeLastSegment();
        } else {
            view.showDialog(2);
        }
    }

    @Override
    public void setFocusPoint(PointF point) {
        if (cameraWrapper != null) {
            EventLogger.onEvent("dk_change_camera_focus_click");
            getRecordSession().isChangeCameraFocus = true;
            cameraWrapper.setCameraFocus(
                    point,
                    DeviceUtils.getDisplayWidth(view.getContext()),
                    DeviceUtils.getDisplayHeight(view.getContext())
            );
        }
    }

    @Override
    public void countDownStartRecord(int countdownMs) {
        stopAccompany();
        cancelCountDown();
        countingDown = true;
        recordingStarted = false;
        if (hasAccompanyMusic()) { //准备播放音乐 倒计时
            long singHighStartMs = 0L;
            RecordFileSegment currentSegment = session.getCurrentSegment();
            if (currentSegment != null) {
                singHighStartMs = currentSegment.endms;
            } else {
                // Posted only when no segment exists yet, that is, at the first take.
                postMessage(33, Message.obtain());
            }
            singHighStartMs += session.getStartMls() - 3000L; //提前3s开始录制
            if (singHighStartMs < 0) {
                singHighStartMs = Math.abs(singHighStartMs);
            } else {
                singHighStartMs = 0L;
            }
            Log.d("SvRecordPresenter", "countDownStartRecord: singHighStartMs=" + singHighStartMs);
            countDownHelper = new SvCountDownHelper(this, 3000L);
            countDownHelper.start();
            resume();
        } else if (countdownMs > 0) {
            countDownHelper = new SvCountDownHelper(this, countdownMs);
            countDownHelper.start();
        } else {
            resume();
        }
    }

    @Override
    public void resume() {
        if (recordManager != null && recordState != 1 && recordState != 4) {
            completed = false;
            recordState = 4;
            RecordFileSegment currentSegment = session.getCurrentSegment();
            long mls = currentSegment != null ? currentSegment.endms : 0L;
            final boolean hasAccompany = hasAccompanyMusic();
            VideoRecordParam param = new VideoRecordParam();
            param.r_record_audio = true;
            param.v_bit_rate = 50000000;
            param.v_fps = 30;
            param.gopSize = 1;
            param.videoWidth = 540;
            param.videoHeight = 960;
            param.useHardwareEncoder = EncodeModeHelper.getInstance().isEnabled();
            param.accompany = "";
            //标准录制流程准备
            if (!session.isMultiShowMode() && !TextUtils.isEmpty(session.getAudioPath())) {
                if (session.isOpenAccompany() && session.hasAccompany()) { //强制使用带伴奏
                    param.accompany = session.getAccompanyPath();
                    param.r_record_audio = true;
                } else if (isMp3Mode()) { //Mp3 录制模式
                    param.r_record_audio = true;
                    param.accompany = "";
                } else {
                    param.r_record_audio = false;
                    param.accompany = session.getAudioPath();
                }
                // For example, with startMls 10000 and the last segment ending at 4000, startMs is
                // 14000 without accompaniment and 11000 with it; startMls 1000 with no segment
                // gives -2000, clamped to 0.
                long singStartMls = session.getStartMls() + mls - 3000L;
                if (singStartMls < 0) {
                    singStartMls = 0;
                }
                if (FxLogger.enabled) {
                    FxLogger.debug("SvRecordPresenter", "startRecord: singHighStartMs=" + singStartMls);
                }
                param.startMs = !hasAccompany ?
                        session.getStartMls() + mls : singStartMls;
            }
            // Creates the new current segment, which the next line relies on to tag it with arId.
            final String path = session.generatorSegmentFile(mls, session.isOpenAccompany()); //生成录制分段文件
            session.getCurrentSegment().mARId = arId;
            FxLogger.debug("SvRecordPresenter", SystemClock.elapsedRealtime() + ".start mls -> " + param.startMs +
                    " end mls->" + session.getEndMls() + " path->" + path);
            bindStartListener();
            recordManager.setHeadsetMode(HeadsetStateManager.headsetPlugged() ? 1 : 0);
            // The 3000 ms lead-in delay applies only with accompaniment music and a clip starting
            // after 3000 ms.
            final boolean needCountDown = hasAccompany && session.getStartMls() > 3000L;
            param.destPath = path;
            param.delayTime = needCountDown ? 3000 : 0;//实现伴奏重点录制, 传递 倒计数毫秒
            // In MP3 mode this starts the song, reading the segment just created as the current
            // one.
            startBgm();
            if (session.getCurrentSegment() != null) {
                // Mirrors the mic choice on the segment, so each segment records whether it
                // contains the user's voice.
                session.getCurrentSegment().hasUserVoice = param.r_record_audio;
            }
            recordManager.startRecordVideo(param);
        }
    }

    @Override
    public void initBgmPlayer() {
        try {
            if (isMp3Mode()) { //初始化音频播放器
                if (bgmPlayer != null) {
                    bgmPlayer.stop();
                    bgmPlayer.release();
                }
                bgmPlayer = new MediaPlayer();
                bgmPlayer.reset();
                bgmPlayer.setDataSource(session.getAudioPath());
                bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        bgmPrepared = true;
                    }
                });
                bgmPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {

                    }
                });
                bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                bgmPlayer.prepareAsync();
            }
        } catch (Exception e) {

        }
    }

    private boolean isMp3Mode() {
        // MP3 audio with accompaniment off. In this mode the song plays through bgmPlayer while
        // recording and is cut and added back in replaceBgm.
        return session != null && session.isAudioFileTypeMP3() && !session.isOpenAccompany();
    }

    private boolean isBgmPlaying() {
        // The catch keeps a player in an unusable state from throwing out of this check.
        boolean result = false;
        try {
            result = bgmPlayer != null && bgmPrepared && bgmPlayer.isPlaying();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Seeks to the clip start plus the current segment's end. For example, startMls 10000 and
     * endms 4000 seek to 14000.
     */
    private void startBgm() {
        if (isMp3Mode()) {
            if (!isBgmPlaying()) {
                long playCursorMs = 0L;
                RecordFileSegment currentSegment = session.getCurrentSegment();
                if (currentSegment != null) {
                    playCursorMs = currentSegment.endms;
                }
                if (bgmPlayer != null) {
                    bgmPlayer.seekTo((int) (playCursorMs + session.getStartMls()));
                    bgmPlayer.start();
                }
            }
        }
    }

    private void pauseBgm() {
        if (isMp3Mode()) {
            if (isBgmPlaying()) {
                if (bgmPlayer != null) {
                    bgmPlayer.pause();
                }
            }
        }
    }

    /**
     * Releases the player in MP3 mode but keeps the reference.
     */
    private void stopBgm() {
        if (isMp3Mode()) {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
                bgmPlayer.release();
            }
        }
    }

    //重点录制倒计时
    @Override
    public void onCountdownTick(long ms) {
        final int sec = ms > 0 ? ms <= 1000 ? 1 : ms <= 2000 ? 2 : ms <= 3000 ? 3 : -1 : 0;
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "onTick sec : " + sec + ",ms : " + ms);
        }
        if (hasAccompanyMusic()) {
            postMessage(35, Message.obtain(null, 0, sec, 0));
        }
        if (pageState == 3) {
            postMessage(27, Message.obtain(null, 0, sec, 0));
        }
    }

    @Override
    public void postMessage(int what, Message msg) {
        if (msg == null) {
            msg = Message.obtain();
        }
        msg.what = what;
        view.handleMessage(msg);
    }

    @Override
    public void setState(int state) {
        pageState = state;
        if (state == 8) {
            stopAccompany();
        }
        view.switchPanel(state);
    }

    @Override
    public void setCurrentItem(RecordOption item) {
        if (item != null) {
            this.currentItem = item;
            playSpeed = item.level;
        }
    }

    @Override
    public RecordOption getCurrentItem() {
        return this.currentItem;
    }

    @Override
    public List<RecordOption> getItems() {
        if (items == null) {
            items = RecordOption.defaultOptions();
            currentItem = findItem(playSpeed);
        }
        return items;
    }

    @Override
    public void stop() { //点击完成 停止录制
        if (saving) {
            return;
        }
        saving = true;
        if (recordManager != null) {
            view.showDialog(3);
            if (session.isEmptyRecord()) {
                onSaveFailed();
                return;
            }
            session.remove(session.getMergePath());
            mergeSegments();
            SoundEffectHelper.getInstance().prepareAccompany(recordManager, session);
        }
    }

    @Override
    public void setTimeLimit(SvRecordTimeLimit timeLimit) {
        this.timeLimit = timeLimit;
        if (!session.hasMusic()) {
            session.setEndMls(getMaxDuration());
        }
    }

    @Override
    public int getMinDuration() {
        if (session.isMultiShowMode()) { //双人合拍模式
            return (int) session.getMultiShowRecordLimit();
        }
        return timeLimit != null ? timeLimit.getMinMs() : 5000;
    }

    @Override
    public int getMaxDuration() {
        if (session.isMultiShowMode()) { //双人合拍模式
            return (int) session.getMultiShowRecordLimit() + 50;
        }
        return timeLimit != null ? timeLimit.getMaxMs() : 15000;
    }

    @Override
    public List<SvRecordTimeLimit> getTimeLimits() {
        if (timeLimits == null || timeLimits.isEmpty()) {
            Context appContext = view.getContext();
            final int[] minMs = appContext.getResources().getIntArray(R.array.ab);
            final int[] maxMs = appContext.getResources().getIntArray(R.array.aa);
            int length = Math.min(minMs.length, maxMs.length);
            timeLimits = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                timeLimits.add(new SvRecordTimeLimit(minMs[i], maxMs[i]));
            }
        }
        return timeLimits;
    }

    @Override
    public int getSelectedIndex() {
        return timeLimitIndex;
    }

    @Override
    public void selectIndex(int timeLimitIndex) {
        this.timeLimitIndex = timeLimitIndex;
        saveTimeLimit();
    }

    public void saveTimeLimit() {
        session.setRecordLimitIndex(timeLimitIndex); //存储录制历史
        PrefsUtils.put(view.getContext(),
                "CURRENT_SV_RECORD_TIME_LIMIT", JsonUtils2.toJson(timeLimit));
    }

    public void loadPreferences() {
        //加载存储的历史
        timeLimit = JsonUtils2.fromJson(
                (String) PrefsUtils.get(view.getContext(), "CURRENT_SV_RECORD_TIME_LIMIT", ""),
                SvRecordTimeLimit.class);
        // Server-config flags: accompaniment lyrics default on (1), others default off (0).
        accompanyLrcDefault = DkConfigHelper.getInt("sv_accompany_default_lrc_state", 1) == 1;
        noAccompanyLrcDefault = DkConfigHelper.getInt("sv_no_accompany_default_lrc_state", 0) == 1;
        vodModeDefault = DkConfigHelper.getInt("shortvideo_vod_mode_state", 0) == 1;
        //非草稿模式，检查是否记录过带伴奏
        if (!RecordSessionManager.getInstance().isSessionDraft()) {
            session.setOpenAccompany((boolean) PrefsUtils.get(view.getContext(), "CURRENT_SV_RECORD_ACCOMPANY_STATUS", vodModeDefault));
        }
        if (session.isOpenAccompany()) {
            lyricShown = (boolean) PrefsUtils.get(view.getContext(), "SAVE_ACCOMPANY_LYRIC_SHOW_STATUS", accompanyLrcDefault);
        } else {
            lyricShown = noAccompanyLrcDefault;
        }
        // durationType minus one, with anything outside 0..2 becoming 0. For example, 0 gives -1
        // and then 0, 2 gives 1, and 5 gives 4 and then 0.
        int firstInitIndex = ShootBanManager.getInstance().getIntValue("durationType", 0);
        firstInitIndex -= 1;
        if (firstInitIndex < 0 || firstInitIndex > 2) {
            firstInitIndex = 0;
        }
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "limit firstInitIndex : " + firstInitIndex);
        }
        //从拍摄入口进的
        if (ShootBanManager.getInstance().isRecordTimeSelectable()) {
            timeLimitIndex = session.getRecordLimitIndex();
            FxLogger.debug("SvRecordPresenter", "limit cache index: " + timeLimitIndex);
            if (timeLimitIndex < 0) {
                timeLimitIndex = firstInitIndex;
            }
            recordedBefore = false;
        } else if (session.getRecordedDuration() > 0) { //从片段进来
            FxLogger.debug("SvRecordPresenter", "limit record");
            timeLimitIndex = session.getRecordLimitIndex();
            FxLogger.debug("SvRecordPresenter", "limit record index: " + timeLimitIndex);
            if (timeLimitIndex < 0) {
                timeLimitIndex = firstInitIndex;
            }
            recordedBefore = true;
        } else {
            timeLimitIndex = firstInitIndex;
            recordedBefore = false;
        }
        // The chosen index picks the active limit from the resource list.
        timeLimit = getTimeLimits().get(timeLimitIndex);
        if (session.isMultiShowMode()) {
            recordedBefore = false;
        }
        //默认使用最大时长
        if (!session.hasMusic()) {
            session.setEndMls(getMaxDuration());
        }
    }

    @Override
    public void setPageListener(FilterContract.FilterPageListener listener) {

    }

    @Override
    public void onViewReady() {

    }

    @Override
    public RecordSession getRecordSession() {
        return session;
    }

    /**
     * The segment leaves the list at once, so durations and isReady see the change right away. The
     * file is deleted on an IO thread, and then on the main thread the completed flag clears, the
     * view is refreshed and the draft is saved, or deleted when nothing is left.
     */
    private void removeLastSegment() {
        final List<RecordFileSegment> fileSegments = session.getFileSegments();
        if (fileSegments != null && !fileSegments.isEmpty()) {
            RecordFileSegment current = fileSegments.remove(fileSegments.size() - 1); //删除片段
            FxLogger.debug("SvRecordPresenter", "remove last segment ->" + current);
            addSubscription(rx.Observable.just(current.path)
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return FileUtils2.deleteFile(s);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            session.getRecordedDuration();
                            completed = false;
                            postMessage(38, Message.obtain());
                            postMessage(25, Message.obtain());
                            final List<RecordFileSegment> fileSegments = session.getFileSegments();
                            // A non-empty session stays a saved draft; once the last segment is
                            // gone, deleteDraft is called instead.
                            if (!fileSegments.isEmpty()) {
                                RecordSessionManager.getInstance().saveDraftNow(); //修改草稿
                            } else {
                                RecordSessionManager.getInstance().deleteDraft();
                            }
                        }
                    }, new SimpleErrorAction()));
        }
    }

    /**
     * Hides the progress dialog and clears saving so the user can try stop again.
     */
    private void onSaveFailed() {//保存失败
        view.dismissDialog(3);
        view.showTextRes(R.string.a9w);
        saving = false;
    }

    /**
     * Removes every listener before releasing the display, so no callback reaches the presenter
     * after this; the null field then makes resume and stop skip the recorder.
     */
    private void releaseRecordManager() {
        if (recordManager != null) {
            recordManager.setOnPreparedListener(null);
            recordManager.setOnErrorListener(null);
            recordManager.setOnCompletionListener(null);
            recordManager.setOnFirstFrameRenderListener(null);
            recordManager.setOnInfoListener(null);
            recordManager.setOnSeekCompletion(null);
            recordManager.setOnStartRecordListener(null);
            recordManager.setSurfaceChangedListener(null);
            recordManager.releaseDisplay();
            recordManager = null;
        }
    }


    private void bindStartListener() {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(startRecordListener);
        }
    }

    private void unbindStartListener() {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(null);
        }
    }

    /**
     * Recreates the container if needed, so deletions can still be registered.
     */
    private void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Releases the shared AudioPlayer only when the preview was started and its AudioEntity
     * exists.
     */
    private void stopAccompany() {
        if (accompanyStarted) {
            if (accompanyAudio == null) {
                return;
            }
            accompanyStarted = false;
            AudioPlayer.getInstance().release();
        }
    }

    /**
     * Ticks every 500 ms. A weak reference keeps a running timer from holding a closed page's
     * presenter. onFinish sends a final tick of 0 and then calls resume.
     */
    private static class SvCountDownHelper extends CountDownTimer {

        private long millis;
        private WeakReference<RecordContract.RecordPresenter> presenterRef;

        public SvCountDownHelper(RecordContract.RecordPresenter presenter, long millis) {
            super(millis, 500L);
            this.millis = millis;
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onTick(long ms) {
            final RecordContract.RecordPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onCountdownTick(ms);
            }
        }

        @Override
        public void onFinish() {
            final RecordContract.RecordPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onCountdownTick(0L);
                presenter.resume();
            }
        }
    }

    /**
     * True only with a session that has music in accompaniment mode.
     */
    private boolean hasAccompanyMusic() {
        return session != null && session.hasMusic() && session.isAccompanyMode();
    }

    /**
     * 更新录制进度
     */
    private void updateRecordProgress() {
        if (recordState != 1) {
            return;
        }
        final long recordPositionMs = recordManager.getRecordPositionMs();
        if (FxLogger.enabled) {
            FxLogger.debug("SvRecordPresenter", "recordPositionMs: " + recordPositionMs);
        }
        postMessage(25, Message.obtain());
        if (recordingStarted) {
            final RecordFileSegment currentSegment = session.getCurrentSegment();
            final boolean hasMusic = session.hasMusic();
            if (currentSegment != null &&
                    (recordManager.getPlayStatus() == 3 || recordManager.getRecordStatus() == 2) && !saving) {
                if (session.isAudioFileTypeMP3()) {
                    currentSegment.endms = currentSegment.startms + recordPositionMs;
                } else {
                    final long duration = recordPositionMs - session.getStartMls(); //扣除裁剪时间
                    if (duration > 0) {
                        currentSegment.endms = !hasMusic ? duration + currentSegment.startms : duration;
                        if (FxLogger.enabled) {
                            FxLogger.debug("SvRecordPresenter", "record seg end : " + currentSegment.endms);
                        }
                    }
                }
            }
            //录制到时长
            if (!isReady() && !saving) {
                pause(); //暂停录制
                stop(); //完成合成
            }
        }
    }

    /**
     * 合并分段
     */
    private void mergeSegments() {
        StringBuilder buffer = new StringBuilder();
        // 1. 写到文件里去
        final List<RecordFileSegment> fileSegments = session.getFileSegments();
        final int count = fileSegments.size();
        int index = 0;
        for (RecordFileSegment s : fileSegments) {
            if (s != null) {
                String path = s.path;
                if (!TextUtils.isEmpty(path)) {
                    buffer.append("file ");
                    buffer.append("'");
                    buffer.append(path);
                    buffer.append("'");
                    index++;
                    if (index < count) {
                        buffer.append("\n");
                    }
                }
            }
        }
        boolean success = FileUtil.writeText(session.generateMergeInputPath(), buffer.toString(), false);
        if (success) {
            runMerge();
        } else if (saving) {
            onSaveFailed();
        }
    }

    /**
     * Merges the listed segments into the merge path. Success continues to the audio step, failure
     * fails the save while saving, and cancel and progress are ignored.
     */
    private void runMerge() {
        final VideoMergeApi command = new VideoMergeApi(session.generateMergeInputPath(), session.generateMergePath());
        command.setCallback(new IProcessCallback() {
            @Override
            public void onSuccess() {
                onMergeSuccess();
            }

            @Override
            public void onFailure() {
                if (saving) {
                    onSaveFailed();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(int i) {

            }
        });
        command.execute(true);
    }

    private void onMergeSuccess() {
        //分段全部合成功
        replaceBgm();
    }

    /**
     * Without music, or with accompaniment recorded into the video, it goes straight to
     * publishing. Otherwise the song replaces the merged audio from startMls. In MP3 mode the song
     * is first cut into a cached m4a named by the MD5 of its path, so it starts at offset 0.
     * Replacement failure publishes the unreplaced merge.
     */
    private void replaceBgm() {
        if (!session.hasMusic()) { //生成封面
            prepareForPublish();
            return;
        }
        if (session.isOpenAccompany()) {
            prepareForPublish();
            return;
        }
        FxLogger.debug("SvRecordPresenter", "replace bgm");
        final String path = session.generateTempMp4File();
        final String bgmPath = session.getAudioPath();
        int bgmStart = (int) session.getStartMls();
        String compactPath = bgmPath;
        if (isMp3Mode()) {
            compactPath = SvStorageUtils.getAudioCacheDir(AppManager.getApplication()).getAbsolutePath() + "/" + Md5Utils.md5(bgmPath) + ".m4a";
            if (FileUtil.isFileExists(compactPath)) {
                FileUtil.removeFile(new File(compactPath));
            }
            bgmStart = 0;
            long cutStart = session.getStartMls();
            // For example, start 10000, recorded 15000 and end 40000 cut up to 25100, that is, 100
            // ms past the footage.
            long cutEnd = Math.min(cutStart + session.getRecordedDuration() + 100, session.getEndMls());
            FxLogger.debug("SvRecordPresenter", "start cut audio before merge" + " cutStart = " + cutStart + "  cutEnd = " + cutEnd);
            AudioTranscodeApi cutCommand = new AudioTranscodeApi(bgmPath, (int) cutStart, (int) cutEnd, compactPath);
            cutCommand.execute(false);
            FxLogger.debug("SvRecordPresenter", "end cut audio after merge");
        }
        final AudioReplaceApi command = new AudioReplaceApi(session.getMergePath(),
                compactPath, bgmStart, path, true);
        command.setCallback(new IProcessCallback() {
            @Override
            public void onSuccess() {
                // On success the output becomes the merge path and the old merged file is deleted.
                String mergePath = session.getMergePath();
                session.setMergePath(path);
                session.setOriginMergePath(path);
                if (!session.isAccompanyMode()) {
                    session.hasMusic();
                }
                session.remove(mergePath); //删除合成文件
                prepareForPublish();
            }

            @Override
            public void onFailure() {
                prepareForPublish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(int i) {

            }
        });
        command.execute(true);

    }

    /**
     * Multi-show skips the cover frame and probe and publishes at once.
     */
    private void prepareForPublish() {
        if (session.isMultiShowMode()) {
            openPublish();
        } else {
            generateSnapshot();
        }
    }

    /**
     * Takes the frame at 0 as both covers and reads the size from the merged file. A failed probe
     * leaves the session's width and height unchanged.
     */
    private void generateSnapshot() {
        String coverPath = session.generateTempCoverPath();
        final VideoSnapshotApi command = new VideoSnapshotApi(session.getMergePath(), coverPath, 0);
        command.execute(false);
        if (!session.isMultiShowMode()) { //非合拍模式
            session.setVideoCover(coverPath);
            session.setGifCover(coverPath);
        }
        MediaInfo info = FfprobeApi.getMediaInfo(session.getMergePath());
        if (info != null) {
            session.setVideoWidth(info.width);
            session.setVideoHeight(info.height);
        }
        openPublish();
    }

    /**
     * Frees the recorder's video side, keeps a clone of the accompaniment audio as the original,
     * and opens publishing. saving clears only at the end, so stop stays blocked until then.
     */
    private void openPublish() { //打开发布页面
        view.dismissDialog(3);
        //释放录制资源
        if (recordManager != null) {
            recordManager.releaseRecordVideo();
        }
        //存储原始数据
        try {
            session.isOrgAccompanyMode = session.isAccompanyMode();
            if (session.isOrgAccompanyMode) {
                AudioEntity entity = (AudioEntity) session.getAudioEntity().clone();
                session.setOrgAudioEntity(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PublishShortVideoActivity.launchFromRecord(view.getContext());
        saving = false;
    }

    /**
     * Built once, and filterEnabled reflects whether the default filters loaded.
     */
    private void initFilterController() {
        if (filterController == null) {
            FilterManager manager = new FilterManager(view.getContext());
            filterEnabled = manager.loadDefaultFilters();
            filterController = manager;
        }
    }

    private void initRecordView() {
        postMessage(31, Message.obtain());
        postMessage(29, Message.obtain());
        loadCovers(); //加载视频第一帧
    }

    /**
     * Queries on an IO thread without switching back, so postMessage reaches the view there. The
     * break in finally ends the loop at the first row whose file exists, whether or not the
     * thumbnail worked. The bitmap is a 25 dp square with a white border, sent as message 39.
     */
    private void loadCovers() {
        if (mediaLoader == null) {
            mediaLoader = new MediaLoader();
            mediaLoader.init();
            mediaLoader.setListener(this);
        }
        Subscription subscription = mediaLoader.query(3)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor cursor) {
                        bindCovers(cursor);
                    }

                    private void bindCovers(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String cover = cursor.getString(1);
                                if (FxLogger.enabled) {
                                    FxLogger.debug("SvRecordPresenter", "cover path : " + cover);
                                }
                                if (FileUtil.isFileExists(cover)) {
                                    try {
                                        int pad = DeviceUtils.dpToPx(view.getContext(), 25);
                                        Bitmap origin = ThumbnailUtils.createVideoThumbnail(cover, 0);
                                        origin = ThumbnailUtils.extractThumbnail(origin, pad, pad,
                                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                        origin = BitmapUtil.addBorder(origin, DeviceUtils.dpToPx(view.getContext(), 5),
                                                DeviceUtils.dpToPx(view.getContext(), 3),
                                                DeviceUtils.dpToPx(view.getContext(), 2), Color.WHITE);
                                        postMessage(39, Message.obtain(null, 0, 0, 0, origin));
                                    } catch (Throwable e) {
                                        if (FxLogger.enabled) {
                                            FxLogger.debug("SvRecordPresenter", ": " + Log.getStackTraceString(e));
                                        }
                                    } finally {
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        }
                    }
                }, new SimpleErrorAction());
        subscriptions.add(subscription);
    }

    /**
     * Only the first resume, or the first after new music, starts the preview.
     */
    private void onResumeAccompany() {
        if (!firstResume) {
            startAccompany();
        }
        firstResume = true;
    }

    /**
     * Plays the preview only with accompaniment music and no segments. The AudioEntity is built
     * once from the session, and progress goes out as message 34 with the position and the
     * session's preview adjustment.
     */
    private void startAccompany() {
        if (hasAccompanyMusic() && getRecordSession().getFileSegments().isEmpty()) {
            if (accompanyAudio == null) {
                accompanyAudio = new AudioEntity();
                accompanyAudio.path = getRecordSession().getAudioPath();
                accompanyAudio.start = (int) getRecordSession().getStartMls();
                accompanyAudio.end = (int) getRecordSession().getEndMls();
                accompanyAudio.audio_id = getRecordSession().getAudioId();
                accompanyAudio.audio_name = getRecordSession().getAudioName();
                accompanyAudio.cover = getRecordSession().getAudioCover();
                accompanyAudio.author_name = getRecordSession().getAudioAuthor();
                accompanyAudio.hash = getRecordSession().getAudioHash();
                accompanyAudio.is_user_audio = 1;
            }
            accompanyStarted = true;
            AudioPlayer.getInstance().setProgressListener(new AudioPlayer.ProgressListener() {
                @Override
                public void onProgress(long progressMs) {
                    postMessage(34, Message.obtain(null, 0, (int) progressMs,
                            session.getPreViewAdjust()));
                }
            });
            AudioPlayer.getInstance().switchTo(accompanyAudio, false);
        }
    }

    @Override
    public void onValueChanged(int viewId, float progress) {
        if (cameraWrapper != null) {
            cameraWrapper.setCameraZoom(viewId, progress);
        }
    }

    @Override
    public float getValue() {
        return cameraWrapper != null ? cameraWrapper.getCameraZoom() : 0f;
    }

    /**
     * Returns null when no option has this level.
     */
    private RecordOption findItem(int level) {
        final List<RecordOption> items = getItems();
        for (RecordOption out : items) {
            if (out.level == level) {
                return out;
            }
        }
        return null;
    }

    /**
     * 清理伴奏pcm路径
     */
    private void clearAccompanyPcm() {
        Subscription subscription = rx.Observable.just(session.getAccompanyPcmPath())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String accompanyPcm) {
                        deletePath(accompanyPcm);
                    }

                    private void deletePath(String accompanyPcm) {
                        FileUtils2.deleteFile(accompanyPcm);
                    }
                }, new SimpleErrorAction());
        subscriptions.add(subscription);
    }

    @Override
    public void switchAccompany() {
        setAccompanyEnabled(!accompanyOn);
    }

    @Override
    public void showPanel(int panel) {
        setState(panel);
    }

    @Override
    public int getCurrentPanel() {
        return getPageState();
    }

    @Override
    public boolean canRecord() {
        return isReady();
    }

    @Override
    public void setCameraZoom(int viewId, float progress) {
        onValueChanged(viewId, progress);
    }

    @Override
    public float getCameraZoom() {
        return getValue();
    }

    @Override
    public void startRecord(int countdownMs) {
        countDownStartRecord(countdownMs);
    }

    @Override
    public void stopRecord() {
        pause();
    }

    @Override
    public void selectMusic() {
        pickMusic();
    }

    @Override
    public void saveRecord() {
        stop();
    }

    @Override
    public void deleteSegment(boolean confirmed) {
        deleteLastSegment(confirmed);
    }

    @Override
    public void onCountdownTextClicked() {
        cancelCountDown();
        closePanel();
    }

    @Override
    public boolean isUploadEnabled() {
        return true;
    }

    @Override
    public boolean isMainThread() {
        return isOnMainThread();
    }

    @Override
    public void setDjMode(boolean on) {
        if (on) {
            session.setAddDJAudio(true);
        } else {
            clearDjAudio(false);
        }
    }

    @Override
    public void handleBackPressed() {
        if (pageState != STATE_NORMAL) {
            setState(STATE_NORMAL);
        } else if (session != null && !session.getFileSegments().isEmpty()) {
            view.showDialog(4);
        } else {
            ((Activity) view.getContext()).finish();
        }
    }

    @Override
    public RecordOption getRecordOption() {
        return getCurrentItem();
    }

    @Override
    public void sendMessage(int what, Message message) {
        postMessage(what, message);
    }
}
