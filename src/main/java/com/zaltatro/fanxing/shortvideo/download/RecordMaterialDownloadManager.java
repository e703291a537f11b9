/*
 * Fetches the audio assets needed before recording or previewing a track, and reports the outcome
 * to an AudioListener as a numeric result code plus an error value. The record path
 * (downloadRecordAudio, or downloadAudioFile by file name) chains asynchronous steps: audio file,
 * song lyric, accompaniment info, accompaniment file and accompaniment lyric. Each callback starts
 * the next step and writes a stage value into the shared progress field, which also drives the
 * single progress dialog. When pendingRetry is set, a failed step leaves the dialog open with a
 * retry action, and its ResumeHandler re-enters the chain at the stage held in progress. The
 * preview path (startDownload) fetches only the playable audio and tracks no stages, and dialog
 * updates and listener callbacks are routed to the main thread through runOnMainThread.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.helper.LyricLoader;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;

import java.util.List;

/**
 * 录制相关资源下载统一管理：下载歌曲、歌曲文件、歌词、伴奏、伴奏歌词（有dialog）
 * 播放素材下载（无dialog,来源于一条音乐）
 * <p>
 * 调用顺序：
 * 1. setTopicExtra 2. downloadRecordAudio
 */
public class RecordMaterialDownloadManager {

    /**
     * Target video length in milliseconds, compared against playDurationMs minus start. It is only
     * read by checkDuration in mode 1, and a value of zero or less turns that check off.
     */
    private int videoDuration;
    /**
     * Mode 0 enforces a 5000 ms minimum and opens the recording screen. Mode 1 enforces
     * videoDuration and returns the chosen audio to the calling Activity. Any other value skips
     * both duration rules, and enterRecordMode then only dismisses the dialog.
     */
    private int mode;

    /**
     * When null or holding no audio list, downloadForTopic asks for no confirmation. In mode 0 it
     * is also handed to the recording screen.
     */
    private VideoTopicExtraInfoEntity topicExtra;

    /**
     * One dialog is shared by every download. showProgressDialog reuses it while it is showing, so
     * overlapping downloads all drive the same bar.
     */
    private DownloadProgressDialog progressDialog;

    private LyricLoader lyricLoader;
    private AudioPlayer audioPlayer;
    /**
     * 暂停前正在播放的音频
     */
    private AudioEntity currentAudio;

    /**
     * 素材下载器
     */
    private AudioDownloader downloader;

    /**
     * Bound to the main looper. release() clears everything still queued on it.
     */
    private Handler mainHandler;

    /**
     * When true, a failure in the record chain shows a retry action instead of reporting to the
     * listener. PlayDownloadListener never reads it.
     */
    private boolean pendingRetry;

    /**
     * Notified when the back key reaches the progress dialog.
     */
    private CancelListener cancelListener;

    /**
     * 当前下载进度，用于重试时从中断的步骤继续
     */
    int progress = 0;

    /**
     * Registers the downloader at once, so every instance needs a matching release() to unregister
     * it.
     */
    public RecordMaterialDownloadManager(int mode) {
        this.mode = mode;
        mainHandler = new Handler(Looper.getMainLooper());
        downloader = new AudioDownloader();
        downloader.register();
        audioPlayer = AudioPlayer.getInstance();
        lyricLoader = LyricLoader.getInstance();
    }

    /**
     * Defaults to mode 0.
     */
    public RecordMaterialDownloadManager() {
        this(0);
    }

    /**
     * 若所选歌曲不属于当前话题，先弹窗确认，再下载录制素材
     */
    public void downloadForTopic(final Context context, final AudioEntity audio, AudioListener listener) {

        // 0 means the song is outside the selected topic's list. 1 means it is in the list, or no
        // topic restricts the choice.
        int havingAudio = 0;

        // A missing topic, or a topic with no song list, imposes no restriction, so the download
        // starts without asking.
        if (topicExtra == null || topicExtra.getAudioInfoList() == null || topicExtra.getAudioInfoList().isEmpty()) {
            havingAudio = 1;
        } else {
            List<TopicEntity.AudioInfo> audioInfoList = topicExtra.getAudioInfoList();
            for (TopicEntity.AudioInfo audioInfo : audioInfoList) {

                // The comparison ignores case. audio.hash must be non-null whenever a topic list
                // is present, or this line throws NullPointerException; a null entry hash simply
                // does not match.
                if (audio.hash.equalsIgnoreCase(audioInfo.hash)) {
                    havingAudio = 1;
                    break;
                }
            }
        }

        if (havingAudio == 0) {
            // Confirming starts the record download and then closes the dialog. Cancelling only
            // closes it, so the listener hears nothing.
            DialogUtils.showTwoButtonDialog(context, null, "如使用该歌曲将无法参加当前已选择的话题，是否继续更换歌曲", "继续更换", "取消", new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {

                    downloadRecordAudio(context, audio, listener);

                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            downloadRecordAudio(context, audio, listener);
        }

    }

    /**
     * 下载播放素材
     */

    public void startDownload(final AudioEntity audio, AudioListener listener) {
        // Preview download. It sets audio.path and reports code 1 with error 0 to the listener,
        // with no stage tracking and no retry. The user-audio and catalogue branches differ only
        // in how much timing data they copy back.
        boolean isUserAudio = audio.is_user_audio == 1;

        if (isUserAudio) {
            //自己的音频
            downloader.downloadUserAudio(audio, new PlayDownloadListener(audio, listener) {
                @Override
                public void onComplete(String musicId, final String path) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FxLog.debug("RecordMatrialDownloadManager", "downloadPlayAudio isUserAudio path = " + path);
                            // For the user's own audio only the path is updated; start, end and
                            // duration keep their current values.
                            audio.path = path;
                            if (listener != null) {
                                listener.onAudioChanged(audio, 1, 0);
                            }
                        }
                    });
                }
            });
        } else {
            downloader.downloadAudio(audio, new PlayDownloadListener(audio, listener) {

                @Override
                public void onEntityReady(String url, final RecordAudioEntity recordEntity, final String path) {

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Even when recordEntity is null the listener still receives code 1,
                            // with path, start and end unchanged from before.
                            if (recordEntity != null) {
                                FxLog.debug("RecordMatrialDownloadManager", "downloadPlayAudio  path = " + path);

                                audio.path = path;
                                // A partial track takes its window from hash_offset in ms. For
                                // example, start_ms 30000 and end_ms 60000 give a 30-second clip.
                                // If play or hash_offset is missing, the earlier start and end
                                // stay, and duration is not touched in this branch.
                                if (recordEntity.is_part) {
                                    /**
                                     * 真实的start和end
                                     **/
                                    if (recordEntity.play != null && recordEntity.play.hash_offset != null) {
                                        int start = recordEntity.play.hash_offset.start_ms;
                                        int end = recordEntity.play.hash_offset.end_ms;
                                        audio.start = start;
                                        audio.end = end;
                                    }
                                } else {
                                    // A full track copies start, end and duration from the
                                    // entity's info block.
                                    audio.start = recordEntity.info.start;
                                    audio.end = recordEntity.info.end;
                                    audio.duration = recordEntity.info.duration;
                                }

                            }

                            if (listener != null) {
                                listener.onAudioChanged(audio, 1, 0);
                            }
                        }
                    });

                }
            });
        }
    }


    /**
     * 按文件地址下载音频文件，非用户音频继续下载歌词和伴奏
     */
    public void downloadAudioFile(Context context, AudioEntity audio, String fileName, final AudioListener listener) {

        // Record download by an explicit file name rather than by resolving the material first.
        // Error, cancel and prepare events come from RecordDownloadListener; only progress and
        // completion are overridden here.
        final boolean isUserAudio = audio.is_user_audio == 1;

        // User uploads are keyed by user_audio_id, catalogue songs by hash.
        final String musicId = isUserAudio ? audio.user_audio_id : audio.hash;

        downloader.downloadFile(fileName, musicId,
                new RecordDownloadListener(context, audio, listener) {

                    @Override
                    public void onProgress(final String musicId, final int percent) {

                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {

                                // This local shadows the field, so the stage stored in progress
                                // does not move while bytes arrive.
                                int progress;
                                // For user audio this file is the whole job, so percent passes
                                // through unchanged. For a song the file fills only the first 40
                                // points. For example, 50% gives 25, and 100% gives 50, which is
                                // capped to 40.
                                if (isUserAudio) {
                                    progress = percent;
                                } else {
                                    progress = percent / 2;
                                    progress = progress > 40 ? 40 : progress;
                                }

                                updateProgress(progress);

                                if (listener != null) {
                                    listener.onProgress(progress);
                                }
                            }
                        });

                    }

                    @Override
                    public void onComplete(final String musicId, final String path) {

                        if (!TextUtils.isEmpty(path)) {
                            // Changes go to a clone so the caller's entity is left as it was. If
                            // clone returns null, the original is modified instead.
                            AudioEntity item = (AudioEntity) audio.clone();
                            if (item == null) {
                                item = audio;
                            }
                            item.path = path;
                            if (isUserAudio) {
                                FxLog.debug("RecordMatrialDownloadManager", "download_record_audio isUserAudio path = " + path);
                                // On failure checkDuration has already reported code 6 or 7 and
                                // closed the dialog. Resetting to 0 makes any later resume start
                                // from the beginning.
                                if (!checkDuration(item, listener)) {
                                    progress = 0;
                                    return;
                                }

                                //自己的音频
                                FfprobeApi mFfprobeApi = new FfprobeApi();
                                // Sets end to the full probed length in ms. For example, an
                                // audio_duration of 12.345 s gives 12345. If the probe returns
                                // null, end is left unchanged.
                                final MediaInfo mediaInfo = mFfprobeApi.getMediaInfo(path);
                                if (mediaInfo != null) {
                                    item.end = (int) (mediaInfo.audio_duration * 1000.0);
                                }

                                progress = 100;
                                updateProgress(100);
                                notifyResult(item, 1, -1, listener);

                            } else {

                                FxLog.debug("RecordMatrialDownloadManager", "download_record_audio  path = " + path);

                                //真实的歌曲后缀
                                if (fileName.endsWith(".m4a")) {
                                    item.audioFileType = 1;
                                } else if (fileName.endsWith(".mp3")) {
                                    item.audioFileType = 2;
                                }

                                // Stage 40 marks the audio file as done, and ResumeHandler maps it
                                // to downloadSong.
                                progress = 40;
                                updateProgress(40);

                                downloadSong(context, item, listener);

                            }
                        } else {
                            notifyResult(audio, 3, -1, listener);
                        }
                    }
                });
    }

    /**
     * Main record entry point. User audio comes from downloadUserMaterial and finishes in one step
     * after the duration check. Catalogue songs first resolve a RecordAudioEntity, then continue
     * through downloadSong into the lyric and accompaniment steps. ResumeHandler also calls this
     * for every stage without its own case.
     */
    public void downloadRecordAudio(Context context, final AudioEntity audio, final AudioListener listener) {

        boolean isUserAudio = audio.is_user_audio == 1;

        if (isUserAudio) {

            downloader.downloadUserMaterial(context, audio, new RecordDownloadListener(context, audio, listener) {

                @Override
                public void onComplete(String musicId, final String path) {

                    FxLog.debug("RecordMatrialDownloadManager", "download_record_audio isUserAudio path = " + path);

                    // A clone keeps the caller's entity untouched. If clone returns null, the
                    // original is used.
                    AudioEntity item = (AudioEntity) audio.clone();
                    if (item == null) {
                        item = audio;
                    }
                    item.path = path;

                    // A failed check has already been reported. Progress returns to 0 so a retry
                    // starts from scratch.
                    if (!checkDuration(item, listener)) {
                        progress = 0;
                        return;
                    }

                    //自己的音频
                    FfprobeApi mFfprobeApi = new FfprobeApi();
                    // Sets end to the probed length in milliseconds. A null probe result leaves
                    // end as it was.
                    final MediaInfo mediaInfo = mFfprobeApi.getMediaInfo(path);
                    if (mediaInfo != null) {
                        item.end = (int) (mediaInfo.audio_duration * 1000.0);
                    }

                    // User audio has no lyric or accompaniment steps, so it jumps straight from
                    // the file to 100.
                    progress = 100;
                    updateProgress(100);
                    notifyResult(item, 1, -1, listener);
                }
            });
        } else {

            downloader.downloadMaterial(context, audio, new RecordDownloadListener(context, audio, listener) {

                @Override
                public void onEntityReady(String musicId, final RecordAudioEntity recordEntity, final String path) {

                    FxLog.debug("RecordMatrialDownloadManager", "download_record_audio  path = " + path);

                    // Without a local path nothing can be recorded. This is reported as code 3,
                    // and the stage is reset.
                    if (!TextUtils.isEmpty(path)) {

                        //复制一份，避免修改原对象
                        AudioEntity item = (AudioEntity) audio.clone();
                        if (item == null) {
                            item = audio;
                        }
                        // Copies the entity's fields into the clone first. The lines below then
                        // override path, audioFileType and the part and replace flags.
                        item.copyRecordAudioEntity(recordEntity);


                        //真实的歌曲后缀
                        String downUrl = AudioDownloader.getPlayUrl(recordEntity);

                        // The type is read by substring from the play URL, so ".m4a" anywhere in
                        // it, not just at the end, selects 1.
                        if (downUrl.contains(".m4a")) {
                            item.audioFileType = 1;
                        } else if (downUrl.contains(".mp3")) {
                            item.audioFileType = 2;
                        }

                        item.path = path;
                        item.is_part = recordEntity.is_part;
                        item.is_replace = recordEntity.is_replace;

                        // For a partial track the window goes both into start/end and into
                        // mPartStart/mPartEnd.
                        if (recordEntity.is_part) {
                            /**
                             * 真实的start和end
                             **/
                            int start = recordEntity.play.hash_offset.start_ms;
                            int end = recordEntity.play.hash_offset.end_ms;
                            item.start = start;
                            item.end = end;
                            /**
                             *  记录片段区间
                             **/
                            item.mPartStart = start;
                            item.mPartEnd = end;
                            item.is_part = recordEntity.is_part;
                        }

                        progress = 40;
                        updateProgress(40);

                        downloadSong(context, item, listener);

                    } else {
                        progress = 0;
                        notifyResult(audio, 3, -1, listener);
                    }

                    // The paid-music event is logged for replaced or partial tracks whether or not
                    // a path was delivered.
                    if (recordEntity.is_replace || recordEntity.is_part) {
                        //付费歌曲统计
                        EventLogger.onEvent("dk_record_click_paid_music");
                    }

                }
            });
        }
    }

    /**
     * Probes audio.path to set playDurationMs, then applies the mode's length rule counted from
     * audio.start. A failure is reported through notifyResult, which also closes the dialog, and
     * the method returns false, so callers only reset progress. If the probe fails, playDurationMs
     * keeps whatever value it held.
     */
    final boolean checkDuration(AudioEntity audio, AudioListener audioListener) {

        FfprobeApi mFfprobeApi = new FfprobeApi();
        final MediaInfo mediaInfo = mFfprobeApi.getMediaInfo(audio.path);
        if (mediaInfo != null) {
            audio.playDurationMs = (int) (mediaInfo.audio_duration * 1000);
        }

        if (mode == 0) {
            // Example: playDurationMs 12000 with start 8000 leaves 4000, below 5000, so code 6 is
            // sent.
            boolean lessThanMinDuration = audio.playDurationMs - audio.start < 5000;
            if (lessThanMinDuration) {
                notifyResult(audio, 6, -1, audioListener);
                return false;
            }
        } else if (mode == 1) {
            int durationSubStart = audio.playDurationMs - audio.start;

            // Example: videoDuration 15000, playDurationMs 20000 and start 6000 leave 14000, below
            // 15000, so code 7 is sent.
            if (durationSubStart < videoDuration && videoDuration > 0) {
                notifyResult(audio, 7, -1, audioListener);
                return false;
            }
        }
        return true;
    }

    /**
     * 校验时长后下载歌词
     */
    final void downloadSong(final Context context, final AudioEntity audio, final AudioListener listener) {
        // Step from stage 40 to 60. Once the duration passes, the song lyric is loaded using the
        // hash, name and probed duration. On success the lyric path and timing offset go on the
        // audio, and the chain moves to the accompaniment.
        if (checkDuration(audio, listener)) {

            //下载歌词
            LyricLoader.getInstance().loadLyric(context, audio.hash, audio.audio_name, audio.playDurationMs, new LyricLoader.LyricCallback() {
                @Override
                public void onSuccess(String path, int lyricAdjustMs) {

                    FxLog.debug("RecordMatrialDownloadManager", "download_record_audio_lyric  path = " + path);
                    audio.lyricPath = path;
                    audio.lyricAdjustMs = lyricAdjustMs;
                    progress = 60;
                    updateProgress(60);
                    downloadAccompany(context, audio, listener);
                }

                @Override
                public void onFail() {

                    progress = 0;
                    // progress was just set to 0, so a retry from here restarts the whole chain
                    // through downloadRecordAudio.
                    if (pendingRetry) {
                        setResumeCallback(audio, listener);
                    } else {
                        // Reported with success code 1 and error -102, so the listener still gets
                        // the audio file without a song lyric.
                        notifyResult(audio, 1, -102, listener);
                    }
                }
            });
        } else {
            // A failed duration check was already reported inside checkDuration, so only the stage
            // is reset here.
            progress = 0;
        }
    }

    /**
     * 下载伴奏（本地已有伴奏和伴奏歌词时直接完成）
     */
    private void downloadAccompany(final Context context, final AudioEntity audio, final AudioListener listener) {

        // Three branches. If both accompaniment files are already on disk, it finishes
        // immediately. If the real hash is known, the file is downloaded directly. Otherwise the
        // accompaniment info is fetched first by audio_id and hash.
        if (audio.accompanyInfo != null && FileUtils2.isFileExists(audio.accompanyInfo.path) && FileUtils2.isFileExists(audio.accompanyInfo.lyricPath)) {

            FxLog.debug("RecordMatrialDownloadManager", "download_record_accompany exist  path = " + audio.accompanyInfo.path);
            FxLog.debug("RecordMatrialDownloadManager", "download_record_accompany_lyric exist  path = " + audio.accompanyInfo.lyricPath);
            // Stage 100 is stored without updateProgress, since notifyResult closes the dialog
            // anyway.
            progress = 100;

            notifyResult(audio, 1, -1, listener);

        } else if (audio.accompanyInfo != null && !TextUtils.isEmpty(audio.accompanyInfo.getRealHash())) {
            downloadAccompanyFile(context, audio, audio.accompanyInfo, listener);
        } else {
            LyricLoader.fetchAccompanyHash(context, "" + audio.audio_id, audio.hash, new LyricLoader.SimpleCallback() {
                @Override
                public void onAccompany(AccompanyInfoEntity accompanyInfoEntity) {

                    FxLog.debug("RecordMatrialDownloadManager", "download_record_accompany info success");
                    // Stored on the audio so the later steps, and a resume at stage 80, read it
                    // from audio.accompanyInfo.
                    audio.accompanyInfo = accompanyInfoEntity;

                    downloadAccompanyFile(context, audio, audio.accompanyInfo, listener);
                }

                @Override
                public void onAccompanyFail() {

                    FxLog.debug("RecordMatrialDownloadManager", "download_record_accompany info fail");

                    /**
                     * 伴奏信息下载失败
                     */
                    progress = 0;
                    if (pendingRetry) {
                        setResumeCallback(audio, listener);
                    } else {
                        // Like -102, this finishes with code 1, here marking the missing
                        // accompaniment info as -103.
                        notifyResult(audio, 1, -103, listener);
                    }
                }
            });
        }
    }

    /**
     * 下载伴奏 伴奏歌词
     */
    private void downloadAccompanyFile(final Context context, final AudioEntity audio, AccompanyInfoEntity accompanyInfo, final AudioListener listener) {

        // Step from stage 60 to 80. On success the accompaniment file path is stored and its lyric
        // is fetched next. Failure resets to 0 and either offers a retry or ends with code 1 and
        // error -104.
        downloader.downloadAccompaniment(accompanyInfo, new AudioDownloader.DownloadCallback() {
            @Override
            public void onError(String musicId, int code) {

                /**
                 * 伴奏下载错误
                 */
                progress = 0;
                if (pendingRetry) {
                    setResumeCallback(audio, listener);
                } else {
                    notifyResult(audio, 1, -104, listener);
                }
            }

            @Override
            public void onProgress(String musicId, int percent) {
                // Maps percent into the 60 to 80 band. For example, 50% gives 20 × 0.5 + 60 = 70.
                // The local shadows the field, so the stored stage stays 60 during the transfer.
                int progress = (int) (20 * (percent * 1.0f / 100)) + 60;
                progress = progress > 80 ? 80 : progress;
                updateProgress(progress);
            }

            @Override
            public void onComplete(String musicId, String path) {
                audio.accompanyInfo.path = path;
                progress = 80;
                updateProgress(80);

                downloadAccompanyLyric(context, audio, accompanyInfo, listener);
            }

        });

    }

    /**
     * Step from stage 80 to 90. It loads the accompaniment lyric by real hash, name and
     * realLength. This is reached from downloadAccompanyFile or from a resume at stage 80, and it
     * needs audio.accompanyInfo set for the success path.
     */
    private void downloadAccompanyLyric(Context context, final AudioEntity audio, AccompanyInfoEntity accompanyInfo, final AudioListener listener) {

        LyricLoader.getInstance().loadLyric(context, accompanyInfo.getRealHash(), accompanyInfo.getAudio_name(), accompanyInfo.realLength,
                new LyricLoader.LyricCallback() {
                    @Override
                    public void onSuccess(String path, int lyricAdjustMs) {
                        FxLog.debug("RecordMatrialDownloadManager", "download_record_accompany_lyric  path = " + path);
                        audio.accompanyInfo.lyricPath = path;
                        audio.accompanyInfo.lyricAdjustMs = lyricAdjustMs;

                        /**
                         * 伴奏歌词下载成功
                         */
                        progress = 90;
                        // 90 is the last stored stage. ResumeHandler has no case for it, so a
                        // resume there falls to the default restart.
                        updateProgress(90);
                        notifyResult(audio, 1, -1, listener);
                    }

                    @Override
                    public void onFail() {

                        /**
                         * 伴奏歌词下载错误
                         */
                        progress = 0;
                        if (pendingRetry) {
                            setResumeCallback(audio, listener);
                        } else {
                            // Ends with code 1 and error -105, meaning the accompaniment audio is
                            // present but its lyric is not.
                            notifyResult(audio, 1, -105, listener);
                        }
                    }
                });

    }

    /**
     * 展示进度条
     *
     * @param context
     */
    private void showProgressDialog(final Context context) {
        // Runs on the main thread. A dialog that is already showing is kept, so repeated onPrepare
        // and onUrlReady calls never stack dialogs. A new dialog starts at 0 and ignores touches
        // outside it.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }

                progressDialog = new DownloadProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgress(0);
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                        }
                        // Returning false leaves the key unconsumed, so the dialog's own back
                        // handling still runs after cancelListener is told.
                        return false;
                    }
                });

                progressDialog.show();
            }
        });

    }

    /**
     * 取消下载并隐藏进度条
     */
    public void dismissProgressDialog() {
        // The public form always cancels the downloader's transfers as well.
        dismissProgressDialog(true);
    }

    private void dismissProgressDialog(final boolean cancel) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Dismissing the dialog cancels every pending download unless only hiding is
                    // asked for, so notifyResult also stops any transfers still running.
                    if (cancel) {
                        downloader.cancelAll();
                    }
                    // A dialog's context is usually a ContextThemeWrapper around its Activity, so
                    // the wrapped base is checked as well. If either is a finishing Activity, the
                    // dialog is not dismissed.
                    Context context = progressDialog.getContext();
                    if (isContextAlive(context)) {
                        if (context instanceof ContextThemeWrapper) {
                            context = ((ContextThemeWrapper) context).getBaseContext();
                            if (isContextAlive(context)) {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });

    }


    /**
     * Offers retry only while the dialog is showing and its Activity is not finishing. Otherwise
     * nothing happens: the chain stops and the listener is not told.
     */
    public void setResumeCallback(final AudioEntity audio, final AudioListener listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    Context context = progressDialog.getContext();
                    if (isContextAlive(context)) {
                        if (context instanceof ContextThemeWrapper) {
                            Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
                            if (isContextAlive(baseContext)) {
                                // The handler gets the dialog's own context, which may be the
                                // theme wrapper rather than the base Activity.
                                progressDialog.showRetry(new ResumeHandler(context, audio, listener));
                            }
                        } else {
                            progressDialog.showRetry(new ResumeHandler(context, audio, listener));
                        }
                    }

                }
            }
        });

    }

    /**
     * Retry action. It reads the shared progress field when resume runs, not when the handler was
     * built.
     */
    public class ResumeHandler implements ResumeCallback {
        private Context context;
        private AudioEntity audio;
        private AudioListener listener;

        public ResumeHandler(Context context, AudioEntity audio, AudioListener listener) {
            this.context = context;
            this.audio = audio;
            this.listener = listener;
        }

        /**
         * Stage map: 100 finishes at once; 40 resumes at downloadSong; 60 at downloadAccompany; 80
         * at the accompaniment lyric. Any other value, such as 0, 10 or 90, restarts from
         * downloadRecordAudio. For example, progress 60 redraws the bar at 60 and fetches the
         * accompaniment.
         */
        @Override
        public void resume() {

            //完成
            if (progress == 100) {

                notifyResult(audio, 1, -1, listener);
                return;
            }
            updateProgress(progress);

            //从中断的步骤继续
            switch (progress) {
                default:
                    downloadRecordAudio(context, audio, listener);
                    break;
                case 40:
                    downloadSong(context, audio, listener);
                    break;
                case 60:
                    downloadAccompany(context, audio, listener);
                    break;
                case 80:
                    downloadAccompanyLyric(context, audio, audio.accompanyInfo, listener);
                    break;
            }
        }
    }

    /**
     * Implemented by ResumeHandler and handed to DownloadProgressDialog.showRetry.
     */
    public interface ResumeCallback {
        void resume();
    }


    /**
     * Only redraws the dialog. The parameter shadows the field, so the stored stage is not
     * changed, and a null dialog is ignored.
     */
    private void updateProgress(final int progress) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }
        });

    }

    /**
     * Null counts as dead, any non-Activity context as alive, and an Activity as alive until it is
     * finishing.
     */
    private boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity)
                || !((Activity) context).isFinishing();
    }

    /**
     * Needed before downloadForTopic for the topic check, and before startRecord in mode 0.
     */
    public void setTopicExtra(VideoTopicExtraInfoEntity topicExtra) {
        this.topicExtra = topicExtra;
    }

    /**
     * Needs setting before a record download in mode 1, or the length check there is skipped.
     */
    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }


    /**
     * 开始录制
     */
    public void startRecord(final Context context, final AudioEntity audio) {

        // The context must be an Activity, because enterRecordMode casts it in modes 0 and 1.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                enterRecordMode(context, audio);
            }
        });

    }

    private void enterRecordMode(Context context, AudioEntity audio) {

        FxLog.debug("RecordMatrialDownloadManager", "### start enter record mode = " + mode);
        // This dismissal also cancels any transfers still running before the screen changes.
        dismissProgressDialog();
        if (mode == 0) {
            // Hands the selected topic and the finished audio to the recording screen.
            new RecordEntranceHelper((Activity) context).openRecordWithParams(0, topicExtra, audio, null, 0);
        } else if (mode == 1) {
            //将所选音乐返回给调用方
            audioPlayer.stopWithReport(audio);
            Intent result = new Intent();
            // The audio is returned under the "music" extra, which requires AudioEntity to be
            // Parcelable or Serializable for this overload.
            result.putExtra("music", audio);
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    /**
     * Maps result codes for the record flow: 2 and 3 show toasts, while 6 and 7 show dialogs whose
     * button calls listener. Codes 1, 4 and 5 show nothing.
     */
    public void showErrorDialog(final Context context, int code, int error, DialogUtils.ButtonListener listener) {

        if (code == 2) {
            ToastUtils2.showToast(context, "网络不佳，请重新再试", Gravity.CENTER);
        } else if (code == 3) {
            ToastUtils2.showToast(context, "版权所限，暂不支持录制", Gravity.CENTER);
        } else if (code == 6) {
            DialogUtils.showThreeTextDialog(context, (CharSequence) null, "该音乐可录制长度小于视频最低长度要求，请您换一首歌曲", "好的", listener);
        } else if (code == 7) {
            DialogUtils.showThreeTextDialog(context, (CharSequence) null, "该音乐长度小于视频长度，请您换一首歌曲", "好的", listener);
        }
    }

    public void showErrorToast(final Context context, int code, int error) {

        if (code == 2) {
            ToastUtils2.showToast(context, "网络不佳，请重新再试", Gravity.CENTER);
        } else if (code == 3) {
            ToastUtils2.showToast(context, "版权所限，暂不支持试听", Gravity.CENTER);
        }
    }

    /**
     * 销毁
     */
    public void release() {
        // Unregisters, then cancels transfers, then drops every runnable still queued on the main
        // handler, so posted progress and result callbacks do not run afterwards. The dialog
        // itself is not dismissed here.
        if (downloader != null) {
            downloader.unregister();
            downloader.cancelAll();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 续播远程音频
     */
    public void playCurrentAudio() {
        // Resumes whatever restoreCurrentAudio recorded; it does nothing if no audio was playing
        // then.
        if (currentAudio != null) {
            audioPlayer.switchTo(currentAudio, true);
        }
    }

    /**
     * 记录并暂停正在播放的音频，以便之后续播
     */
    public void restoreCurrentAudio() {
        // Remembers the audio only if it is actually playing, and pauses it with togglePlayPause.
        // Either way the player is then released.
        if (audioPlayer.getCurrentAudio() != null && audioPlayer.isPlaying()) {
            currentAudio = AudioPlayer.getInstance().getCurrentAudio();
            audioPlayer.togglePlayPause();
        } else {
            currentAudio = null;
        }
        audioPlayer.release();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancelAll();
        }
    }

    /**
     * 获取单个下载项
     */
    public DownloadItem getDownloadItem(String path) {
        // Returns null when no downloader exists.
        return downloader != null ? downloader.findCompletedItem(path) : null;
    }

    /**
     * 是否等待重试
     */
    public void setPendingRetry(boolean pendingRetry) {
        // Read at the moment a record step fails, not when a download starts.
        this.pendingRetry = pendingRetry;
    }

    /**
     * Always closes the dialog, which cancels transfers, before delivering the result. listener
     * must be non-null here, since it is called without a check.
     */
    private void notifyResult(final AudioEntity audio,
                              final int code, final int error, final AudioListener listener) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                listener.onAudioChanged(audio, code, error);
            }
        });

    }

    /**
     * Runs inline when already on the main thread, so the effect is synchronous and ordered with
     * the caller. Otherwise it is posted, and release() may drop it before it runs.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }


    /**
     * Base callback for record downloads. It turns downloader events into dialog changes and
     * result codes for the captured audio and listener; the anonymous subclasses in this class
     * replace completion, and sometimes progress.
     */
    class RecordDownloadListener extends AudioDownloader.DownloadCallback {
        private Context hostContext;
        private AudioEntity hostAudio;
        private AudioListener hostListener;

        public RecordDownloadListener(Context context, AudioEntity audio, AudioListener listener) {
            this.hostContext = context;
            this.hostAudio = audio;
            this.hostListener = listener;
        }

        @Override
        public void onPrepare(Context context) {
            // Shows the dialog with the context the downloader supplies.
            showProgressDialog(context);
        }

        @Override
        public void onUrlReady(String musicId) {
            // Releases the shared player before the dialog appears and the listener is told to
            // clear its state.
            AudioPlayer.getInstance().release();

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(hostContext);
                    if (hostListener != null) {
                        hostListener.onClear();
                    }

                }
            });
        }

        @Override
        public void onError(String musicId, int code) {

            // The paid-music event is logged on errors too, when the entity marks a replaced or
            // partial track.
            if (entity != null && (entity.is_replace || entity.is_part)) {
                //付费歌曲统计
                EventLogger.onEvent("dk_record_click_paid_music");
            }

            runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    // In retry mode the dialog stays open and the listener is not told.
                    if (pendingRetry) {
                        setResumeCallback(hostAudio, hostListener);
                    } else {
                        dismissProgressDialog();

                        // 2 网络错误，3 版权问题
                        if (NetworkUtil.isNetworkAvailable(AppManager.getApplication())) {
                            if (code != -101 && code != -3) {
                                if (hostListener != null) {
                                    hostListener.onAudioChanged(hostAudio, 3, code);
                                }
                                return;
                            }
                        }
                        if (hostListener != null) {
                            hostListener.onAudioChanged(hostAudio, 2, code);
                        }
                    }

                }
            });
        }

        @Override
        public void onDownloadFailed(String musicId) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Retry mode keeps the dialog; otherwise the failure is reported as code 4.
                    if (pendingRetry) {
                        setResumeCallback(hostAudio, hostListener);
                    } else {
                        dismissProgressDialog();
                        if (hostListener != null) {
                            hostListener.onAudioChanged(hostAudio, 4, 0);
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel(String musicId) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Cancellation is always reported as code 5, even in retry mode.
                    dismissProgressDialog();
                    if (hostListener != null) {
                        hostListener.onAudioChanged(hostAudio, 5, 0);
                    }
                }
            });
        }

        @Override
        public void onDownloadDone() {
            // Stage 10 has no resume case, so a retry from here restarts at downloadRecordAudio.
            progress = 10;
            updateProgress(10);
        }

        @Override
        public void onProgress(String musicId, final int percent) {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Halves percent into the first 40 points: 60% gives 30, and 90% gives 45,
                    // which is capped to 40. The local shadows the field.
                    int progress = percent / 2;
                    progress = progress > 40 ? 40 : progress;
                    updateProgress(progress);

                    if (hostListener != null) {
                        hostListener.onProgress(progress);
                    }
                }
            });

        }
    }

    /**
     * Preview callbacks. They track no stage and offer no retry, and each one checks for a null
     * listener before reporting.
     */
    class PlayDownloadListener extends AudioDownloader.DownloadCallback {

        private AudioEntity audioEntity;

        private AudioListener audioListener;

        public PlayDownloadListener(AudioEntity audioEntity, AudioListener audioListener) {
            this.audioEntity = audioEntity;
            this.audioListener = audioListener;
        }

        @Override
        public void onPrepare(Context context) {
            showProgressDialog(context);
        }

        @Override
        public void onStart() {
            // The dialog is hidden without cancelling once the transfer starts, so the download
            // goes on with no progress bar.
            dismissProgressDialog(false);
        }

        @Override
        public void onUrlReady(String musicId) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (audioListener != null) {
                        audioListener.onClear();
                    }
                }
            });
        }

        @Override
        public void onError(String musicId, final int code) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (audioListener != null) {

                        /**
                         * 2 网络错误
                         * 3 获取url 出错 （歌曲不存在，版权问题）
                         */
                        if (NetworkUtils.isNetworkAvailable(AppManager.getApplication())) {
                            // Same classification as the record listener: online codes other than
                            // -101 and -3 become 3, everything else becomes 2.
                            if (code != -101 && code != -3) {
                                audioListener.onAudioChanged(audioEntity, 3, code);
                                return;
                            }
                        }
                        audioListener.onAudioChanged(audioEntity, 2, code);
                    }
                }
            });

        }

        @Override
        public void onDownloadFailed(String musicId) {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (audioListener != null) {
                        // A failed transfer reaches the listener as code 4, with no retry even if
                        // pendingRetry is set.
                        audioListener.onAudioChanged(audioEntity, 4, 0);
                    }
                }
            });
        }

        @Override
        public void onProgress(String musicId, final int percent) {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (audioListener != null) {
                        // The raw percent is passed on, not scaled into stages.
                        audioListener.onProgress(percent);
                    }
                }
            });

        }
    }

    /**
     * Fired when the back key is pressed on the progress dialog.
     */
    public interface CancelListener {
        public void onCancel();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

}
