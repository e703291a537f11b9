/*
 * Decides how to open the short-video recorder from an entry point and opens it, logging the user
 * in first when needed. openRecordFromExtra parses a JSON extra and picks one of three RxJava
 * pipelines: co-star, topic, or plain recording. Each pipeline first runs checkRecordEntrance,
 * which gates on upload state and ShootBanManager configuration, before fetching remote data. The
 * pipeline subscribes on an IO scheduler and delivers on the main thread, while the shared
 * main-looper handler carries delayed recorder starts and UI work. The single loading dialog and
 * the single stored subscription are shared by every flow, and release() tears both down.
 */
package com.zaltatro.fanxing.modul.auth.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.session.LoginHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceCostarDataEntity;
import com.zaltatro.fanxing.shortvideo.controller.entrance.protocol.CostarRequest;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.protocol.TopicDetailRequest;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.multishow.SVMultiShowStartFragment;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordEntranceHelper {
    /**
     * The pipeline most recently started by openRecordFromExtra. It is unsubscribed before a new
     * one is assigned and again in release(), so at most one entrance pipeline is live at a time.
     */
    private Subscription subscription;

    /**
     * Bound to the main looper. It carries delayed recorder starts, the post-login guard and work
     * moved off background threads. Clearing it with removeCallbacksAndMessages(null) cancels all
     * of these together.
     */
    private Handler handler;
    private Activity activity;
    /**
     * Created lazily on the first showLoadingDialog call and then reused by every flow, so show
     * and hide calls from different pipelines act on the same dialog.
     */
    private Dialog loadingDialog;

    public RecordEntranceHelper(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null activity and a finishing activity both count as invalid. Every dialog, toast and
     * navigation path checks this first, so nothing is attached to an activity that is closing.
     */
    private boolean isActivityValid() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Runs task at once when a session exists. Otherwise it either waits for a login already in
     * progress or starts a login from the Base64 extra. With no extra it falls back to the login
     * page. type is only passed through to GuardedRunnable.
     */
    private void ensureLoggedIn(final int type, final String extra, final Runnable task) {
        if (LoginSession.isLoggedIn()) {
            if (task != null) {
                task.run();
            }
            return;
        }
        // Shared by the in-progress login and the Base64 login. On success it runs the task, on
        // failure it opens the login page, and on cancel it only clears pending handler work.
        final UserCallback callback = new UserCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (!isActivityValid()) {
                    return;
                }
                if (handler != null) {
                    // Removes the GuardedRunnable posted below, so the task cannot run twice: once
                    // from this callback and once from the 2000 ms timeout.
                    handler.removeCallbacksAndMessages(null);
                }
                if (task != null) {
                    task.run();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, String logOutInfo) {
                if (!isActivityValid()) {
                    return;
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                PageNavigator.openLogin(activity);
            }

            @Override
            public void onCancel() {
                if (!isActivityValid()) {
                    return;
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

        };
        // When a login is already under way, two paths race. The callback passed to
        // LoginHelper.login runs the task directly. If no callback arrives within 2000 ms,
        // GuardedRunnable checks the session itself and either runs the task or opens the login
        // page.
        if (LoginHelper.isLoggingIn()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new GuardedRunnable(task, type), 2000);
            LoginHelper.login(activity, callback);
        } else {
            // With no login in progress and no extra, the user is sent to the login page and the
            // task is dropped. It will not run after that login completes.
            if (TextUtils.isEmpty(extra)) {
                PageNavigator.openLogin(activity);
            } else {
                openRecordFromBase64(activity, extra, callback);
            }
        }
    }

    /** Runs the task if the user is logged in by now, otherwise opens the login page. */
    private class GuardedRunnable implements Runnable {
        private Runnable task;
        private int type;

        public GuardedRunnable(Runnable task, int type) {
            this.task = task;
            this.type = type;
        }

        /**
         * Runs on the main looper 2000 ms after ensureLoggedIn posts it, unless a login callback
         * cleared the handler first.
         */
        @Override
        public void run() {
            if (LoginSession.isLoggedIn()) {
                Runnable runnable = this.task;
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                RecordEntranceHelper.this.hideLoadingDialog();
                PageNavigator.openLogin(RecordEntranceHelper.this.activity);
            }
        }
    }

    /**
     * Opens the plain recorder with no topic, audio or multi-show data.
     */
    public void openRecord() {
        openRecordWithParams(0, null, null, null, 0);
    }

    /**
     * Starts the recorder at once, with zero delay, when logged in and opens the login page
     * otherwise. Unlike openRecordFromExtra, it skips the entrance checks and the loading dialog.
     * type and costarVideoType are not read here.
     */
    public void openRecordWithParams(final int type, final VideoTopicExtraInfoEntity topic, final AudioEntity audio, final SVMultiShowData multiShow, final int costarVideoType) {
        FxLogger.log("SvRecordEntranceHelper", "------openRecord-------");
        if (LoginSession.isLoggedIn()) {
            startRecordDelayed(activity, topic, audio, multiShow, false);
        } else {
            PageNavigator.openLogin(activity);
        }
    }

    /**
     * Only base64Extra drives the login step. extra supplies the co-star id, topic id and audio
     * fields once the user is logged in. The branch taken depends on which ids extra yields.
     */
    public void openRecordFromExtra(final String extra, final String base64Extra, final int costarVideoType) {
        FxLogger.log("SvRecordEntranceHelper", "------openRecordFromExtra-------");
        ensureLoggedIn(costarVideoType, base64Extra, new Runnable() {
            @Override
            public void run() {
                RecordEntranceHelper.this.showLoadingDialog();
                // Cancels any pipeline from an earlier call before a new one is stored in
                // subscription, so two entrance flows never deliver results together.
                RecordEntranceHelper.this.unsubscribe();
                // The co-star branch takes priority. For example,
                // {"type":"4","costarVideoId":"99"} goes here, while {"topicId":"7"} falls through
                // to the topic branch. Any other extra reaches the plain branch.
                final String costarVideoId = RecordEntranceHelper.this.getCostarVideoId(extra);
                if (!TextUtils.isEmpty(costarVideoId)) {
                    // Entrance checks first, then the disabled check, then the co-star request. A
                    // false at any filter stops the chain without reaching subscribe, so each
                    // filter hides the loading dialog itself.
                    RecordEntranceHelper.this.subscription = RecordEntranceHelper.this.checkRecordEntrance()
                            .filter(new Func1<Boolean, Boolean>() {
                                @Override
                                public Boolean call(Boolean isCanRecord) {
                                    if (!isCanRecord.booleanValue()) {
                                        RecordEntranceHelper.this.hideLoadingDialog();
                                    }
                                    return isCanRecord;
                                }
                            })
                            .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(Boolean isCanRecord) {
                                    // buildDisabledCheck only ever emits false, so the next filter
                                    // always lets the value through.
                                    return RecordEntranceHelper.this.buildDisabledCheck();
                                }
                            })
                            .filter(new Func1<Boolean, Boolean>() {
                                @Override
                                public Boolean call(Boolean disabled) {
                                    // This filter may run off the main thread, so the toast and
                                    // the dialog dismissal are routed through runOnMainThread.
                                    if (disabled.booleanValue()) {
                                        RecordEntranceHelper.this.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils2.showToast(RecordEntranceHelper.this.activity, "你的机型暂不支持合演");
                                                RecordEntranceHelper.this.hideLoadingDialog();
                                            }
                                        });
                                    }
                                    return !disabled;
                                }
                            })
                            .flatMap(new Func1<Boolean, Observable<EntranceCostarDataEntity>>() {
                                @Override
                                public Observable<EntranceCostarDataEntity> call(Boolean canShoot) {
                                    // A failed request still emits an entity, only without data,
                                    // so the subscriber below always runs and hides the dialog.
                                    return RecordEntranceHelper.this.fetchCostarInfo(costarVideoId);
                                }
                            })
                            .subscribeOn(Schedulers.io())

                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<EntranceCostarDataEntity>() {
                                @Override
                                public void call(EntranceCostarDataEntity entity) {
                                    FxLogger.log("SvRecordEntranceHelper", "openCostarRecordPage");
                                    // Only an entity carrying data starts the multi-show flow. On
                                    // failure the dialog just closes and nothing opens.
                                    if (entity != null && entity.data != null) {
                                        RecordEntranceHelper.this.startMultiShow(activity, entity.data);
                                    }
                                    RecordEntranceHelper.this.hideLoadingDialog();
                                }
                            });
                } else {
                    // The topic id comes from the same extra. Both null, for an empty or
                    // unparsable extra, and an empty string, for a missing key, send the flow to
                    // the plain branch.
                    final String snapTopicId = RecordEntranceHelper.this.getTopicId(extra);
                    if (!TextUtils.isEmpty(snapTopicId)) {
                        RecordEntranceHelper.this.subscription = RecordEntranceHelper.this.checkRecordEntrance()
                                .filter(new Func1<Boolean, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean isAllowEntrance) {
                                        if (!isAllowEntrance.booleanValue()) {
                                            RecordEntranceHelper.this.hideLoadingDialog();
                                        }
                                        return isAllowEntrance;
                                    }
                                })
                                .flatMap(new Func1<Boolean, Observable<VideoTopicExtraInfoEntity>>() {
                                    @Override
                                    public Observable<VideoTopicExtraInfoEntity> call(Boolean ss) {
                                        // Emits null when the request fails, which the subscriber
                                        // treats the same as a topic with no audio.
                                        return RecordEntranceHelper.this.fetchTopicInfo(snapTopicId);
                                    }
                                })
                                .subscribeOn(Schedulers.io())

                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<VideoTopicExtraInfoEntity>() {
                                    @Override
                                    public void call(VideoTopicExtraInfoEntity data) {
                                        FxLogger.log("SvRecordEntranceHelper", "start entrance record!!!!");
                                        AudioEntity audio = RecordEntranceHelper.this.parseAudioEntity(extra);
                                        // With topic data, the audio hash is replaced by the first
                                        // hash in the topic's audio list. The recorder is then
                                        // told to download that material itself. Without topic
                                        // data, or with an empty list, the audio parsed from extra
                                        // is used unchanged and no topic is passed.
                                        if (data == null || data.getAudioInfoList().size() <= 0) {
                                            RecordEntranceHelper.this.startRecordDelayed(RecordEntranceHelper.this.activity, null, audio, null, true);
                                        } else {
                                            // parseAudioEntity always returns a new object, so
                                            // audio is never null here even when extra yields no
                                            // fields.
                                            audio.hash = data.getAudioInfoList().get(0).hash;
                                            audio.downloadMatrialInRecordPage = true;
                                            RecordEntranceHelper.this.startRecordDelayed(RecordEntranceHelper.this.activity, data, audio, null, true);
                                        }
                                        RecordEntranceHelper.this.hideLoadingDialog();
                                    }
                                });
                    } else {
                        // The plain branch runs only the entrance checks. The emitted value is
                        // always true here, because false values are filtered out before
                        // subscribe.
                        RecordEntranceHelper.this.subscription = RecordEntranceHelper.this.checkRecordEntrance()
                                .filter(new Func1<Boolean, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean isAllowEntrance) {
                                        if (!isAllowEntrance.booleanValue()) {
                                            RecordEntranceHelper.this.hideLoadingDialog();
                                        }
                                        return isAllowEntrance;
                                    }
                                })
                                .subscribeOn(Schedulers.io())

                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean isAllowEntrance) {
                                        RecordEntranceHelper.this.hideLoadingDialog();
                                        FxLogger.log("SvRecordEntranceHelper", "-----FxShortVideoRecorderActivity.start  mainLooper = " + (Looper.myLooper() == Looper.getMainLooper()));
                                        AudioEntity audio = RecordEntranceHelper.this.parseAudioEntity(extra);
                                        RecordEntranceHelper.this.startRecordDelayed(RecordEntranceHelper.this.activity, null, audio, null, true);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Posts the start to the main handler. The camera and audio permission request runs first, and
     * the recorder opens only if permission is granted. Denial is ignored. Because the work sits
     * on the handler, release() or a login callback clearing it cancels a start that has not yet
     * run.
     */
    private void startRecordDelayed(final Context context, final VideoTopicExtraInfoEntity topic, final AudioEntity audio, final SVMultiShowData multiShow, boolean isCheckRecorded) {
        // Flows coming from an entrance check wait 500 ms. Direct starts from openRecordWithParams
        // use no delay.
        long delayTime = isCheckRecorded ? 500 : 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.requestCameraAudioPermission(context, context.getString(R.string.afk), new Runnable() {
                    @Override
                    public void run() {
                        FxShortVideoRecorderActivity.start(context, topic, audio, multiShow);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, delayTime);
    }

    /**
     * Runs four gates in order: no upload in progress, entrance config loaded, settings loaded and
     * canShoot true, and not forbidden. Each failing gate hides the loading dialog and shows its
     * own toast or ban dialog. The stream then completes without emitting, so callers only ever
     * receive true.
     */
    private Observable<Boolean> checkRecordEntrance() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Despite the name, this holds the upload-in-progress flag. The emitted
                        // value is its negation, so an active upload emits false and blocks
                        // recording.
                        boolean isCanUpload = VideoUploader.getInstance().isUploading();
                        FxLogger.log("SvRecordEntranceHelper", "VideoUploader.getInstance().isUploading() -> " + VideoUploader.getInstance().isUploading());
                        subscriber.onNext(Boolean.valueOf(!isCanUpload));
                        subscriber.onCompleted();
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isCanRecord) {
                        if (!isCanRecord) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    ToastUtils2.showToastWithDuration(activity, activity.getString(R.string.adr), 0);
                                }
                            });
                        }
                        return isCanRecord;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean b) {
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                // When the entrance config is not loaded yet, emission waits for
                                // the loadEntranceConfig callback. Later stages then run on
                                // whatever thread delivers that callback.
                                if (!ShootBanManager.getInstance().isEntranceLoaded()) {
                                    FxLogger.log("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isHasRequestEntry() false");
                                    ShootBanManager.getInstance().loadEntranceConfig(AppManager.getApplication(), new ShootBanManager.InitCallback() {
                                        @Override
                                        public void onFinish() {
                                            subscriber.onNext(Boolean.valueOf(true));
                                            subscriber.onCompleted();
                                        }
                                    });
                                    return;
                                }
                                FxLogger.log("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isHasRequestEntry() true");
                                subscriber.onNext(Boolean.valueOf(true));
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean b) {
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                // Emits canShoot only after settings are available, loading them
                                // first if needed, so the decision is never read from unloaded
                                // settings.
                                if (!ShootBanManager.getInstance().isSettingsLoaded()) {
                                    FxLogger.log("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isInit() false");
                                    ShootBanManager.getInstance().loadSettings(AppManager.getApplication(), new ShootBanManager.InitCallback() {
                                        @Override
                                        public void onFinish() {
                                            subscriber.onNext(Boolean.valueOf(ShootBanManager.getInstance().canShoot()));
                                            subscriber.onCompleted();
                                        }
                                    });
                                    return;
                                }
                                boolean canShoot = ShootBanManager.getInstance().canShoot();
                                FxLogger.log("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isInit() true    enable = " + canShoot);
                                subscriber.onNext(Boolean.valueOf(canShoot));
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean ok) {
                        // The forbidden state outranks canShoot. A forbidden user gets the ban
                        // dialog, posted to the main handler, instead of the generic toast,
                        // whatever ok holds.
                        if (ShootBanManager.getInstance().isForbidden()) {
                            hideLoadingDialog();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShootBanManager.getInstance().showBanDialog(activity);
                                }
                            });
                            return false;
                        }
                        if (!ok) {
                            hideLoadingDialog();
                            showToast("暂不支持录制功能");
                        }
                        return ok;
                    }
                });
    }

    /**
     * Returns an id only when type is "4" and costarVideoId is non-empty. A missing type defaults
     * to "0". Null or malformed JSON throws and is caught, and every failure returns "".
     */
    private String getCostarVideoId(String extraParam) {
        try {
            JSONObject json = new JSONObject(extraParam);
            String action = json.optString("type", "0");
            if (TextUtils.equals(action, "4")) {
                String costarVideoId = json.optString("costarVideoId", "");
                if (!TextUtils.isEmpty(costarVideoId)) {
                    return costarVideoId;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null for an empty or unparsable extra and an empty string when topicId is absent.
     * Callers test both with TextUtils.isEmpty.
     */
    private String getTopicId(String extraParam) {
        if (TextUtils.isEmpty(extraParam)) {
            return null;
        }
        try {
            return new JSONObject(extraParam).optString("topicId");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Emits a single false and never completes, so the flatMap in the co-star chain always
     * proceeds to the co-star request.
     */
    private Observable<Boolean> buildDisabledCheck() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(false);
            }
        });
    }

    /**
     * Wraps the callback-based co-star request in an Observable that always emits exactly one
     * entity and completes. It never signals an error, so failures surface only as an entity
     * without data.
     */
    private Observable<EntranceCostarDataEntity> fetchCostarInfo(final String costarVideoId) {
        return Observable.create(new Observable.OnSubscribe<EntranceCostarDataEntity>() {
            @Override
            public void call(final Subscriber<? super EntranceCostarDataEntity> subscriber) {
                new CostarRequest(activity).requestCostar(costarVideoId, new HttpProtocol.TypedObjectCallback<EntranceCostarDataEntity>() {
                    @Override
                    public void onObjectSuccess(EntranceCostarDataEntity entity) {
                        subscriber.onNext(entity);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        // The failure entity keeps the server message in errorMsg. A network error
                        // arrives here with code 100000 and a null message.
                        EntranceCostarDataEntity entity = new EntranceCostarDataEntity();
                        entity.errorMsg = msg;
                        subscriber.onNext(entity);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(100000, null);
                    }
                });
            }
        });
    }

    /**
     * Turns the topic request into a single emission. Success yields the entity, while failure and
     * network errors both yield null followed by completion.
     */
    private Observable<VideoTopicExtraInfoEntity> fetchTopicInfo(final String topicId) {
        return Observable.create(new Observable.OnSubscribe<VideoTopicExtraInfoEntity>() {
            @Override
            public void call(final Subscriber<? super VideoTopicExtraInfoEntity> subscriber) {
                new TopicDetailRequest(activity).requestTopic(topicId, new HttpProtocol.TypedObjectCallback<VideoTopicExtraInfoEntity>() {
                    @Override
                    public void onObjectSuccess(VideoTopicExtraInfoEntity entity) {
                        subscriber.onNext(entity);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(100000, null);
                    }
                });
            }
        });
    }

    /**
     * Builds an AudioEntity from extra. An empty extra returns a blank entity, and a JSON failure
     * leaves the parsed fields null except albumAudioId. Example:
     * {"fromH5":true,"audioId":"12","fileHash":"ab","songName":"x"} gives audio_id 12, audio_name
     * "x", hash "ab" and downloadMatrialInRecordPage true.
     */
    private AudioEntity parseAudioEntity(String extra) {
        AudioEntity audio = new AudioEntity();
        if (!TextUtils.isEmpty(extra)) {
            String songName = null;
            String audioId = null;
            String audioUserId = null;
            String hash = null;
            String albumAudioId = "";
            try {
                JSONObject obj = new JSONObject(extra);
                // The boolean is read only when the key exists, so a missing fromH5 counts as
                // false rather than throwing.
                boolean fromH5 = obj.has("fromH5") && obj.getBoolean("fromH5");
                // Extras from H5 or carrying a type use audio fields, others use song fields
                if (fromH5 || obj.has("type")) {
                    songName = obj.optString("songName");
                    audioId = obj.optString("audioId");
                    hash = obj.optString("fileHash");
                } else {
                    songName = obj.optString("songName");
                    hash = obj.optString("songHash");
                    audioId = obj.optString("songId");
                }
                // optString yields "" for an absent key, so is_user_audio stays unset unless
                // userAudioId has a value.
                audioUserId = obj.optString("userAudioId");
                albumAudioId = obj.optString("albumAudioId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-numeric id such as "abc" is caught and leaves audio_id at its default rather
            // than aborting the parse.
            if (!TextUtils.isEmpty(audioId)) {
                try {
                    audio.audio_id = Integer.parseInt(audioId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The name field depends on whether a hash is present. With a hash, songName is stored
            // as audio_name. Without one, it is stored as song_name.
            if (!TextUtils.isEmpty(hash)) {
                audio.audio_name = songName;
            } else {
                audio.song_name = songName;
            }
            audio.hash = hash;
            audio.user_audio_id = audioUserId;
            if (!TextUtils.isEmpty(audioUserId)) {
                audio.is_user_audio = 1;
            }
            audio.albumAudioId = albumAudioId;
            // Either a hash or a user audio id is enough to have the recorder page download the
            // material.
            if (!TextUtils.isEmpty(audio.hash) || !TextUtils.isEmpty(audio.user_audio_id)) {
                audio.downloadMatrialInRecordPage = true;
            }
        }
        return audio;
    }

    /**
     * The dialog is created on the calling thread on first use, but it is shown only on the main
     * thread. Validity is checked again there because the activity may finish before the posted
     * work runs.
     */
    public void showLoadingDialog() {
        if (!isActivityValid()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(activity, null, false, true, true);
            // Cancelling by the back key only dismisses the dialog. It does not stop the running
            // pipeline, whose subscriber later calls hideLoadingDialog on an already hidden
            // dialog.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityValid()) {
                    FxLogger.log("SvRecordEntranceHelper", "showLoadingDialog mLoadingDialog -> " + loadingDialog);
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Safe to call repeatedly or from any thread: it is a no-op when the dialog was never created
     * or is not showing.
     */
    public void hideLoadingDialog() {
        if (!isActivityValid()) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityValid()) {
                    FxLogger.log("SvRecordEntranceHelper", "hideLoadingDialog mLoadingDialog -> " + loadingDialog);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Runs inline when already on the main looper, so main-thread callers see the effect
     * immediately. Calls from other threads are posted to the shared handler.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void showToast(String toast) {
        if (isActivityValid()) {
            ToastUtils2.showToast(activity, toast);
        }
    }

    /**
     * Call when the owning screen goes away. It drops every pending post, including delayed
     * recorder starts and the login guard, and cancels the active entrance pipeline.
     */
    public void release() {
        Handler handler2 = handler;
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        unsubscribe();
    }

    private void unsubscribe() {
        Subscription subscription2 = subscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
    }

    /**
     * Decodes extra from Base64 into JSON text, reads userid (default 0) and appid (with a fixed
     * fallback), and logs in by account id. Empty input, a decode failure and a parse failure all
     * report onFailure(-1, "", "") without showing the dialog.
     */
    public void openRecordFromBase64(Context context, String extra, final UserCallback callback) {
        if (extra == null || extra.length() <= 0) {
            if (callback != null) {
                callback.onFailure(-1, "", "");
            }
            return;
        }
        String realExtra;
        long userid;
        String appid;
        try {
            realExtra = new String(Base64.decode(extra, 0));
            JSONObject json = new JSONObject(realExtra);
            userid = json.optLong("userid", 0);
            appid = json.optString("appid", "YOUR_APP_ID");
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(-1, "", "");
            }
            return;
        }
        showLoadingDialog();
        // The full decoded JSON text is passed along with the parsed fields. Every outcome hides
        // the loading dialog before it is forwarded, so the dialog never outlives the login
        // attempt.
        UserHelper.loginByAccountId(context, userid, realExtra, appid, new UserCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                RecordEntranceHelper.this.hideLoadingDialog();
                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, String logOutInfo) {
                RecordEntranceHelper.this.hideLoadingDialog();
                if (callback != null) {
                    callback.onFailure(errCode, errMsg, logOutInfo);
                }
            }

            @Override
            public void onCancel() {
                RecordEntranceHelper.this.hideLoadingDialog();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * With more than one video, the multi-show start fragment is opened. Otherwise a copy of the
     * data gets one new video entry and goes straight to the recorder. For example, one existing
     * video gives size 2 after the add, so the new entry's video_index is 2.
     */
    private void startMultiShow(Activity activity, SVMultiShowData multiShowData) {
        if (multiShowData != null) {
            if (multiShowData.getMultiShowVideoSize() > 1) {
                SVFragContainerActivity.startFragment(activity, SVMultiShowStartFragment.class, SVMultiShowStartFragment.createArguments(multiShowData));
                return;
            }
            SVMultiShowData dataNew = SVMultiShowData.from(multiShowData);
            SVMultiShowVideoEntity svMultiShowVideoNew = SVMultiShowVideoEntity.from(2);
            dataNew.addMultiShowVideo(svMultiShowVideoNew);
            // The index is set after the add, so it equals the new list size rather than the old
            // one.
            svMultiShowVideoNew.video_index = dataNew.getMultiShowVideoSize();
            startRecordDelayed(this.activity, null, null, dataNew, true);
        }
    }

    /**
     * Builds the shared loading dialog, which is never cancellable by outside touches whatever
     * isCancelable says. Its only caller passes null text, showText false, cancelable and dim all
     * true.
     */
    private static Dialog createLoadingDialog(Context context, CharSequence text, boolean showText, boolean isCancelable, boolean isDim) {
        Dialog mDialog = new Dialog(context, R.style.d1);
        mDialog.setContentView(R.layout.ei);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // With isDim true, as passed by the only caller, the window flags are left as the style
        // sets them.
        if (!isDim) {
            lp.flags &= -3;
        }
        TextView mMsgTextView = (TextView) mDialog.findViewById(R.id.ra);
        // Empty text with showText true shows a default string resource. With showText false, as
        // here, the message view keeps no text and only its visibility is changed.
        if (TextUtils.isEmpty(text) && showText) {
            mMsgTextView.setText(R.string.bv);
        } else if (showText) {
            mMsgTextView.setText(text);
        } else {
            mMsgTextView.setVisibility(8);
        }
        return mDialog;
    }
}
