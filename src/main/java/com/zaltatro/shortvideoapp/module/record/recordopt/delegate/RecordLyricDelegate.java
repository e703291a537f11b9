/*
 * Drives the lyric board shown while recording to music. bindView wires a toggle in the host view
 * that switches lyrics through the presenter, and the board itself is inflated on the first
 * show(). Presenter messages load the session's lyric file, move the lyric position as playback or
 * recording goes on, set the start dots and show or hide the board. Loading runs on an IO thread,
 * adds lead-in dots when the first line starts after 3000 ms, and caches the result by file path.
 * An accompaniment tip appears at most five times, counted in preferences.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricController;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordLyricDelegate extends BaseDelegate<RecordContract.RecordPresenter> {

    /**
     * Root of the host screen, set by bindView; the board, the toggle and the accompaniment tip
     * are all looked up under it.
     */
    private View hostRootView;
    /**
     * Created on the first lyric request and released in onDestroy; until then seekLyric does
     * nothing.
     */
    private LyricController lyricController;

    /**
     * Taken from the presenter in setPresenter and used for delayed tasks and toggle posts.
     */
    private Handler handler;
    private SvTextImageView toggleButton;

    /**
     * Hash of the audio whose lyrics were last requested; syncLyricWithPlayer advances lyrics only
     * while it matches the session's hash.
     */
    private String audioHash;
    private RecordSession session;

    /**
     * Loaded, intro-adjusted lyrics keyed by file path, so a repeat request skips both the file
     * load and the adjustment.
     */
    private androidx.collection.ArrayMap<String, LyricData> lyricCache = new androidx.collection.ArrayMap<>();
    private View startIndicator, secondIndicator, thirdIndicator, fourthIndicator;
    private BaseLyricView lyricView;

    /**
     * Set once accompaniment mode has been turned on or once the delayed check in setupLyricView
     * has run, and after either, that check does nothing.
     */
    private boolean accompanyPending = false;
    private final int maxAccompanyTimes = 5;
    /**
     * -1 until read from preferences; after that, the number of times the accompaniment tip has
     * appeared.
     */
    private int accompanyTimes = -1;
    /**
     * True after the last load gave lyric data.
     */
    private boolean lyricLoaded = false;
    /**
     * 伴奏模式提示
     */
    private View accompanyView;

    public RecordLyricDelegate(Activity activity) {
        super(activity);
    }

    /** The host hands its root on: the lyric board's own view comes with its first show(). */
    @Override
    public void setView(View v) {
        bindView(v);
    }

    @Override
    public void bindView(View rootView) {
        this.hostRootView = rootView;

        toggleButton = (SvTextImageView) rootView.findViewById(R.id.a34);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter's flag becomes the opposite of the checked state read here, and
                // updateToggle then reloads the button from the presenter. The logged value is
                // therefore 0 when lyrics are now shown and 1 when not.
                boolean lyricClosed = toggleButton.isChecked();
                presenter.setLyricShown(!lyricClosed);
                updateToggle();
                EventLogger.logEvent("dk_record_tab_krc", toggleButton.isChecked() ? "0" : "1");
            }
        });
    }

    @Override
    public void setPresenter(RecordContract.RecordPresenter presenter) {
        super.setPresenter(presenter);
        // Handler and session are cached here, so this must come before show(), which reads
        // session, and before setupLyricView, which posts on handler.
        this.handler = presenter.getHandler();
        this.session = presenter.getRecordSession();
    }

    @Override
    protected void initView() {
        // Before its first inflation the stub is found by its own id; once inflated it is gone,
        // and the board is found by a30 instead.
        ViewStub lyricStub = (ViewStub) hostRootView.findViewById(R.id.a39);
        if (lyricStub != null) {
            rootView = lyricStub.inflate();
        } else {
            rootView = hostRootView.findViewById(R.id.a30);
        }
        startIndicator = rootView.findViewById(R.id.k5);
        secondIndicator = rootView.findViewById(R.id.k6);
        thirdIndicator = rootView.findViewById(R.id.k7);
        fourthIndicator = rootView.findViewById(R.id.k8);
        setupLyricView();
    }

    private void setupLyricView() {
        lyricView = (BaseLyricView) rootView.findViewById(R.id.a31);
        if (lyricController != null) {
            lyricController.addLyricView(lyricView);
        }
        // After 3300 ms, the session's accompaniment mode is applied unless a loaded lyric has
        // already turned accompaniment on; the flag lets this run at most once.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!accompanyPending) {
                        accompanyPending = true;
                        setAccompanyMode(session.isAccompanyMode());
                    }
                }
            }, 500 + 2800);
        }
    }

    /**
     * Left empty, so the host's hidden changes neither show nor hide the board and the base
     * mapping is skipped; messages and lyric loading decide visibility instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void show() {
        super.show();
        updateLyricPosition(session.getStartMls());
        updateToggle();
    }

    @Override
    public void hide() {
        super.hide();
        pausePlayback();
        updateToggle();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending callback and message on the presenter's handler, whoever posted
        // them, then hides the board and releases the controller.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopPlayLyric();
        if (lyricController != null) {
            lyricController.release();
            lyricController = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 19:
            case 28:
                // The lyrics are shown only once they have loaded and the presenter has them
                // switched on.
                if (lyricLoaded && presenter != null && presenter.isLyricShown()) {
                    show();
                }
                break;
            case 31:
                // A fresh session is taken from the presenter so the load reads its current audio
                // and lyric path.
                session = presenter.getRecordSession();
                loadLyric();
                updateToggle();
                break;
            case 38:
                // Before initView there is no board to move. The position is the start offset plus
                // what has been recorded, so start 5000 with 2000 recorded gives 7000, and the
                // session adjustment is then added.
                if (inited) {
                    updateLyricPosition(session.getRecordedDuration() + session.getStartMls());
                }
                break;
            case 35:
                updateStartIndicator(msg.arg1);
                break;
            case 34:
                // arg1 is the position and arg2 the adjustment, passed straight through instead of
                // the session's adjustment.
                seekLyric(msg.arg1, msg.arg2);
                break;
            case 33:
                loadLyric();
                break;
            case 25:
                syncLyricWithPlayer();
                break;
            case 20:
                hide();
                break;
        }
    }

    private void syncLyricWithPlayer() {
        // Lyrics advance only while recording and while the loaded lyrics belong to the session's
        // current audio. A position of 0 leaves them where they are, and any other state cancels
        // pending updates.
        if (presenter.isRecording()
                && TextUtils.equals(audioHash, session.getAudioHash())) {
            long position = presenter.getPlayPositionMs();
            if (FxLogger.DEBUG) FxLogger.debug("SvRecordLyricDelegate", "playPosition: " + position);
            if (position != 0) {
                startPlayback();
            }
        } else {
            pausePlayback();
        }
    }

    public void pausePlayback() {
        if (FxLogger.DEBUG) FxLogger.debug("SvRecordLyricDelegate", "pausePlayer");
        handler.removeCallbacks(playRunnable);
    }

    /**
     * 歌词起始提示
     */
    private int startIndicatorState = -1;

    /**
     * 更新歌词起始提示状态
     */
    private void updateStartIndicator(int state) {
        if (FxLogger.DEBUG) FxLogger.debug("SvRecordLyricDelegate", "updateStartIndicatorView: " + state);

        if (startIndicatorState == state) {
            return;
        }
        startIndicatorState = state;

        if (startIndicator == null) return;

        // States 1 to 3 show the start indicator with that many following dots: 1 shows the second
        // only, 2 adds the third and 3 adds the fourth. Any other state hides the start indicator
        // and leaves the other three as they were.
        if (state > 0 && state < 4) {
            startIndicator.setVisibility(View.VISIBLE);
            if (state == 3) {
                secondIndicator.setVisibility(View.VISIBLE);
                thirdIndicator.setVisibility(View.VISIBLE);
                fourthIndicator.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                secondIndicator.setVisibility(View.VISIBLE);
                thirdIndicator.setVisibility(View.VISIBLE);
                fourthIndicator.setVisibility(View.GONE);
            } else {
                secondIndicator.setVisibility(View.VISIBLE);
                thirdIndicator.setVisibility(View.GONE);
                fourthIndicator.setVisibility(View.GONE);
            }
        } else {
            startIndicator.setVisibility(View.GONE);
        }
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // The board exists only after initView, so updates before the first show() are
            // dropped.
            if (inited) {
                long playPosition = presenter.getPlayPositionMs();
                updateLyricPosition(playPosition);
            }
        }
    };

    private void startPlayback() {
        // When isOnMainThread() is true, the lyrics update synchronously; otherwise the update is
        // posted to the handler.
        if (presenter.isOnMainThread()) {
            playRunnable.run();
        } else {
            handler.post(playRunnable);
        }
    }

    private void updateLyricPosition(long position) {
        seekLyric(position, session != null ? session.getAdjustMs() : 0);
    }

    private void seekLyric(long position, int adjust) {
        if (lyricController != null) {
            // The controller time is the position plus the adjustment, so position 12000 with
            // adjustment -200 gives 11800. Nothing happens until requestLyric has created the
            // controller.
            lyricController.setCurrentTime(position + adjust);
            lyricController.refresh();
        }
    }

    private void loadLyric() {
        // Read into a local once, so the callbacks below use the session this load started with
        // even if message 31 replaces the field.
        RecordSession session = this.session;
        if (session != null && !TextUtils.isEmpty(session.getAudioHash())) {
            this.audioHash = session.getAudioHash();
            rx.Observable<LyricData> lyricData = requestLyric();
            // A null observable means there is no lyric file for the session, so the board is
            // stopped and the toggle hidden.
            if (lyricData != null) {
                lyricData.subscribe(new Action1<LyricData>() {
                    @Override
                    public void call(LyricData lyricData) {
                        onLyricLoaded(lyricData);
                    }

                    public void onLyricLoaded(LyricData lyricData) {
                        // A null result from the loader clears lyricLoaded and hides the toggle.
                        // With data, the board shows only if the presenter has lyrics switched on.
                        lyricLoaded = lyricData != null;
                        if (lyricLoaded) {
                            if (presenter != null && presenter.isLyricShown()) {
                                show();
                                setAccompanyMode(session.isOpenAccompany());
                            }
                        } else {
                            hideToggle();
                        }
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        hideToggle();
                    }
                });
            } else {
                hideToggle();
                stopPlayLyric();
            }
        } else {
            // With no audio hash, audioHash is cleared so syncLyricWithPlayer stops advancing, and
            // the board is stopped.
            hideToggle();
            this.audioHash = null;
            stopPlayLyric();
        }
    }

    private void updateToggle() {
        // The toggle is visible only when the session has music; its checked state and its on/off
        // label both follow the presenter's flag.
        boolean hasMusic = session.hasMusic();
        toggleButton.setVisibility(hasMusic ? View.VISIBLE : View.GONE);
        boolean lyricShown = presenter.isLyricShown();
        toggleButton.setChecked(lyricShown);
        toggleButton.setText(lyricShown ? "提词板/开" : "提词板/关");
    }

    private void hideToggle() {
        // Hidden through a post on the handler rather than directly, so the change runs when the
        // handler reaches it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                toggleButton.setVisibility(View.GONE);
            }
        });
    }

    public void stopPlayLyric() {
        FxLogger.debug("SvRecordLyricDelegate", "stopPlayLyric");
        handler.removeCallbacks(playRunnable);
        hide();
    }

    private rx.Observable<LyricData> requestLyric() {
        // Returns null when there is no hash or no lyric file at the session's path; loadLyric
        // treats null as no lyrics.
        if (TextUtils.isEmpty(audioHash)) {
            return null;
        }
        if (lyricController == null) {
            lyricController = LyricController.newInstance();
        }
        // The sing-high preview state chooses which lyric file path the session returns.
        boolean singHighMode = presenter.isPlayingSingHighModePreView();
        if (FxLogger.DEBUG)
            FxLogger.debug("SvRecordLyricDelegate", "加载歌词，isPlayingSingHighModePreView: " + singHighMode);

        final String recordLyricPath = session.getRecordLyricPath(singHighMode);
        if (FileUtils2.exists(recordLyricPath)) {
            LyricData data = lyricCache.get(recordLyricPath);
            // A cache hit sets the data at once and emits it synchronously on the caller's thread.
            if (data != null) {
                lyricController.setLyricData(data);
                return rx.Observable.just(data);
            } else {
                return rx.Observable.just(recordLyricPath)
                        .map(new Func1<String, LyricData>() {
                            @Override
                            public LyricData call(
                                    String lyricPath) {
                                // On a cache miss the file is read on an IO thread and the result
                                // is delivered on the main thread. Adjusted data goes to the
                                // controller and the cache, and a missing result emits null.
                                LyricLoadResult result = lyricController.loadLyric(lyricPath);
                                if (result != null && result.lyricData != null) {
                                    adjustLyricForIntro(result.lyricData);
                                    lyricController.setLyricData(result.lyricData);
                                    lyricCache.put(recordLyricPath, result.lyricData);
                                    return result.lyricData;
                                }
                                return null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io());
            }
        }
        return null;
    }

    /**
     * 第一句歌词开始时间超过3秒时，在第一句前插入闪烁点，并让第一句提前3秒开始
     */
    private void adjustLyricForIntro(LyricData data) {
        long[] beginTimes = data.getRowBeginTimes();
        // First lines starting within 3000 ms are left as they are; at least one row is required.
        if (beginTimes[0] <= 3000L) {
            return;
        }

        long preDatch = 3000L;

        // Six tokens, alternating dot and space, go in front of the first line's words; later
        // lines are kept as they are.
        String[][] oldDst = data.getWords();
        String[][] newDst = new String[oldDst.length][];
        for (int i = 0; i < oldDst.length; i++) {
            if (i == 0) {
                newDst[i] = new String[oldDst[i].length + 6];
                for (int j = 0; j < newDst[i].length; j++) {
                    if (j < 6) {
                        newDst[i][j] = j % 2 == 0 ? "•" : " ";
                    } else {
                        newDst[i][j] = oldDst[i][j - 6];
                    }
                }
            } else {
                newDst[i] = oldDst[i];
            }
        }
        data.setWords(newDst);

        long[][] oldDur = data.getWordBeginTimes();
        long[][] newDur = new long[oldDur.length][];
        for (int i = 0; i < oldDur.length; i++) {
            if (i == 0) {
                newDur[i] = new long[oldDur[i].length + 6];
                for (int j = 0; j < newDur[i].length; j++) {
                    if (j < 6) {
                        // Integer division gives the lead-in tokens the begin times 0, 1000, 1000,
                        // 2000, 2000 and 3000; the first line's original words move 3000 later.
                        newDur[i][j] = (j + 1) / 2 * 1000;
                    } else {
                        newDur[i][j] = oldDur[i][j - 6] + preDatch;
                    }
                }
            } else {
                newDur[i] = oldDur[i];
            }
        }
        data.setWordBeginTimes(newDur);

        long[][] oldTim = data.getWordDurations();
        long[][] newTim = new long[oldTim.length][];
        for (int i = 0; i < oldTim.length; i++) {
            if (i == 0) {
                newTim[i] = new long[oldTim[i].length + 6];
                for (int j = 0; j < newTim[i].length; j++) {
                    if (j < 6) {
                        // Each dot lasts 1000 and each space 0, so the three dots light one after
                        // another across the lead-in.
                        newTim[i][j] = j % 2 == 0 ? 1000L : 0;
                    } else {
                        newTim[i][j] = oldTim[i][j - 6];
                    }
                }
            } else {
                newTim[i] = oldTim[i];
            }
        }
        data.setWordDurations(newTim);

        // For example, a first line starting at 5000 now starts at 2000, and the first value from
        // getRowDurations rises by 3000.
        beginTimes[0] -= preDatch;
        long[] endTimes = data.getRowDurations();
        endTimes[0] += preDatch;
    }

    /**
     * @param inAccompanyMode 是否处于伴奏模式
     */
    private void setAccompanyMode(boolean inAccompanyMode) {
        if (inAccompanyMode) {
            // Marking the mode pending stops the delayed check in setupLyricView from applying it
            // again.
            accompanyPending = true;
            showAccompanyTip();
        } else {
            hideAccompanyTipView();
        }
    }

    private Runnable hideAccompanyTip = new Runnable() {
        @Override
        public void run() {
            hideAccompanyTipView();
        }
    };

    /**
     * 显示伴唱模式提示
     */
    private void showAccompanyTip() {
        if (accompanyTimes == -1) {
            // The count is read from preferences once per delegate and then kept in the field.
            accompanyTimes = (int) PrefsUtils.get(getContext(), "current_sv_switch_accompany_time", 0);
        }
        if (accompanyTimes >= maxAccompanyTimes) {
            return;
        }
        if (accompanyView == null) {
            ViewStub viewStub = (ViewStub) hostRootView.findViewById(R.id.a3a);
            if (viewStub != null) {
                accompanyView = viewStub.inflate();
            } else {
                accompanyView = hostRootView.findViewById(R.id.a3_);
            }
        }
        if (accompanyView == null) {
            return;
        }
        // A tip already on screen is not counted again.
        if (accompanyView.getVisibility() == View.VISIBLE) {
            return;
        }
        accompanyView.setVisibility(View.VISIBLE);

        // For example, a stored count of 4 shows the tip and saves 5, and every later call then
        // stops at the limit check; the saved value never goes above 5.
        accompanyTimes++;
        PrefsUtils.put(getContext(), "current_sv_switch_accompany_time", accompanyTimes <= maxAccompanyTimes ? accompanyTimes : maxAccompanyTimes);

        if (handler != null) {
            // Any earlier hide is cancelled, so the tip stays up for a full 2000 ms from this
            // showing.
            handler.removeCallbacks(hideAccompanyTip);
            handler.postDelayed(hideAccompanyTip, 2000);
        }
    }

    private void hideAccompanyTipView() {
        if (accompanyView != null) {
            accompanyView.setVisibility(View.GONE);
        }
    }
}
