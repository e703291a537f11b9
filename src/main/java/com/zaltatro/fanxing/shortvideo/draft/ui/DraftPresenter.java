/*
 * Presenter for the draft box. It loads drafts from the DraftManager singleton, groups and orders
 * them for display, and handles delete, clear-all, edit and re-shoot requests, reporting back
 * through View2. Loading runs on the io scheduler and is delivered on the Android main thread.
 * Deletes rely on DraftManager's async callbacks to hide the loading dialog and trigger a reload.
 * The view passed in must also be an Activity, because the constructor casts it to build the
 * record-entry helper, and onDestroy releases both helpers.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.download.AudioListener;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DraftPresenter extends BaseCommonPresenter<DraftContract.View2> implements DraftContract.Presenter {

    private DraftManager draftRepo = DraftManager.getInstance();

    private RecordMaterialDownloadManager audioHelper = new RecordMaterialDownloadManager(0);/**音频管理辅助*/

    private RecordEntranceHelper authHelper;

    public DraftPresenter(DraftContract.View2 view) {
        super(view);
        // Casts the view to Activity, so constructing this presenter with a view that is not an
        // Activity throws ClassCastException.
        authHelper = new RecordEntranceHelper(((Activity) view));

    }


    @Override
    public void loadDrafts() {
        // Reads drafts off the main thread and hands exactly one flattened list to showDrafts on
        // the main thread.
        Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                subscriber.onNext(draftRepo.loadDrafts());
                subscriber.onCompleted();
            }
        }).map(new Func1<List<VideoDraft>, List<VideoDraft>>() {
            @Override
            public List<VideoDraft> call(List<VideoDraft> sessions) {
                List<VideoDraft> sessionInfos = new ArrayList<>();
                // A null or empty result yields an empty list, which showDrafts treats as the
                // empty state.
                if (sessions != null && sessions.size() > 0) {
                    //按照音频进行分组
                    Map<String, List<VideoDraft>> groups = new HashMap<>();
                    for (int i = 0; i < sessions.size(); i++) {
                        VideoDraft draft = sessions.get(i);

                        RecordSession session = draft.getSession();
                        // A draft without a session has no audio path to group by, so it is left
                        // out of the displayed list.
                        if (session == null) continue;

                        // Drafts are keyed by audio path. HashMap accepts a null key, so all
                        // drafts whose session has no audio path end up in one shared group.
                        if (groups.containsKey(session.getAudioPath())) {
                            List t = groups.get(session.getAudioPath());
                            t.add(draft);
                        } else {
                            List<VideoDraft> t = new ArrayList<>();
                            t.add(draft);
                            groups.put(session.getAudioPath(), t);
                        }
                    }

                    for (Map.Entry<String, List<VideoDraft>> entry : groups.entrySet()) {
                        // Sorts each group newest first: when the left draft's createTime is
                        // smaller, the comparator returns 1 and moves it later. For example, times
                        // 100, 300, 200 become 300, 200, 100.
                        Collections.sort(entry.getValue(), new Comparator<VideoDraft>() {
                            @Override
                            public int compare(VideoDraft videoDraft, VideoDraft t1) {
                                if (videoDraft.getCreateTime() < t1.getCreateTime()) {
                                    return 1;
                                } else if (videoDraft.getCreateTime() == t1.getCreateTime()) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                    }

                    // Copies the entries into a list so the groups can be ordered, because HashMap
                    // iteration order is unspecified.
                    List<Map.Entry<String, List<VideoDraft>>> g = new ArrayList<Map.Entry<String, List<VideoDraft>>>(groups.entrySet());

                    // Orders groups by their first draft, which is the newest after the inner
                    // sort, so the group holding the most recent draft comes first. get(0) cannot
                    // fail, because every group is created with one draft.
                    Collections.sort(g, new Comparator<Map.Entry<String, List<VideoDraft>>>() {
                        @Override
                        public int compare(Map.Entry<String, List<VideoDraft>> v1, Map.Entry<String, List<VideoDraft>> v2) {
                            VideoDraft draft1 = v1.getValue().get(0);
                            VideoDraft draft2 = v2.getValue().get(0);
                            if (draft1.getCreateTime() < draft2.getCreateTime()) {
                                return 1;
                            } else if (draft1.getCreateTime() == draft2.getCreateTime()) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });


                    //每组先放分组条目，后面跟着该组下面的草稿
                    for (int i = 0; i < g.size(); i++) {
                        // The header is a VideoDraft subtype of type 2 that carries the newest
                        // draft's session and uses its audio name as the title. For example,
                        // groups A [a3, a1] and B [b2], with a3 newest, become: header A, a3, a1,
                        // header B, b2.
                        VideoDraftAdapter.GroupInfo groupInfo = new VideoDraftAdapter.GroupInfo();
                        Map.Entry<String, List<VideoDraft>> entry = g.get(i);
                        List<VideoDraft> l = entry.getValue();

                        groupInfo.setSession(l.get(0).getSession());
                        groupInfo.setGroupTitle(l.get(0).getSession().getAudioName());
                        groupInfo.setType(2);
                        sessionInfos.add(groupInfo);
                        sessionInfos.addAll(entry.getValue());
                    }
                }
                return sessionInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<VideoDraft>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(List<VideoDraft> sessions) {
                getView().showDrafts(sessions);
            }

        });
    }



    @Override
    public void deleteDraft(final VideoDraft session) {
        // The loading dialog stays up until DraftManager calls back. The view reloads only when
        // result is true; a failed delete just hides the dialog.
        getView().showLoading("正在删除");
        draftRepo.deleteDraftAsync(session, new DraftManager.NoOpDraftListener() {
            @Override
            public void onDraftDeleted(boolean result, VideoDraft draft) {
                super.onDraftDeleted(result, draft);
                getView().hideLoading();
                if (result) {
                    getView().onDraftDeleted();
                }
            }
        });
    }


    @Override
    public void editDraft(Context context, VideoDraft draft) {
        // Editing is refused with a toast while VideoUploader reports an upload in progress.
        if (VideoUploader.getInstance().isUploading()) {
            ToastUtils2.show(context, "请等待当前视频上传完成再编辑哦");
            return;
        }

        RecordSession session = draft.getSession();
        // A session that RecordSessionManager rejects is not opened; instead the view offers to
        // delete the draft. The context is cast to Activity for openSession.
        if (RecordSessionManager.getInstance().isSessionValid(session)) {
            RecordSessionManager.getInstance().openSession((Activity) context, session);
        } else {
            getView().showBrokenDialog(draft);
        }
    }


    @Override
    public void clearAllDrafts() {
        getView().showLoading("正在清除");
        // Unlike deleteDraft, the list is reloaded whatever the result, so the view refreshes from
        // storage even when result is false.
        draftRepo.deleteAllDraftsAsync(new DraftManager.NoOpDraftListener() {
            @Override
            public void onAllDeleted(boolean result) {
                super.onAllDeleted(result);
                getView().hideLoading();
                getView().reloadDrafts();
            }
        });
    }

    @Override
    public void openDraft(final Activity activity,VideoDraft draft) {
        if (draft == null) return;

        // The guards run in order and each returns early: a loaded, forbidden ban setting shows
        // the ban dialog, canShoot false shows a toast, and then SDK support and a non-null
        // session are required.
        if (ShootBanManager.getInstance().isSettingsLoaded() && ShootBanManager.getInstance().isForbidden()) {
            //弹窗提示
            ShootBanManager.getInstance().showBanDialog(activity);
            return;
        }

        //不能录制时弹出toast提示
        if (!ShootBanManager.getInstance().canShoot()) {
            ToastUtils2.show(activity, "暂不支持录制功能");
            return;
        }

        if (!PermissionHelper.ensureSdkSupported(activity)) return;

        RecordSession session = draft.getSession();
        if (session == null) return;

        AudioEntity audioEntity = session.getAudioEntity();

        //有可能找不到之前草稿箱对应的数据
        if (audioEntity != null) {
            // Audio of type 3 whose file already exists is recorded straight away from offset 0
            // through the record-entry helper. Any other audio goes through a download first.
            if (audioEntity.audio_type == 3 && FileUtils2.exists(audioEntity.path)) {
                audioEntity.start = 0;
                if(authHelper != null)
                    authHelper.openRecordWithParams(0,null,audioEntity,null,0);
            } else {
                if (audioHelper != null) {
                    // In the download callback, code 1 starts recording with the audio it returns,
                    // and any other code shows the error dialog with that code and error.
                    audioHelper.downloadRecordAudio(activity, audioEntity, new AudioListener() {
                        @Override
                        public void onAudioChanged(AudioEntity audio, int code, int error) {
                            if (code == 1) {
                                if (audioHelper != null) audioHelper.startRecord(activity, audio);
                            } else {
                                if (audioHelper != null) audioHelper.showErrorDialog(activity, code, error, null);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onClear() {

                        }
                    });
                }
            }
        } else {
            // A session without an audio entity cannot be re-shot, so only a toast on the
            // application context is shown.
            ToastUtils2.show(AppManager.getContext(), "该草稿已损坏");
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(audioHelper !=null)
            audioHelper.release();
        if(authHelper != null)
            authHelper.release();
    }
}
