/*
 * Runs as a process-wide singleton that fetches the entrance JSON once and keeps it. loadEntrance
 * starts the request, and the loading flag stops a second request while one is in flight. A
 * successful parse posts EntranceDataEvent; a failure leaves nothing stored, so a later call tries
 * again. reportBeautyInfo uploads device and media details at most once per install, gated by a
 * stored flag and a remote switch, and runs the probe and upload on an IO thread.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceDataEvent;
import com.zaltatro.fanxing.shortvideo.controller.entrance.protocol.EntranceRequest;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.record.beauty.report.ReportRequest;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * 入口管理
 */
public class EntranceManager {

    /**
     * volatile makes a thread that reads a non-null instance outside the lock see a fully
     * constructed object, which the double-checked locking in getInstance needs.
     */
    private static volatile EntranceManager instance = null;

    private boolean loading;
    private JSONObject entryJson;

    public static EntranceManager getInstance() {
        if (instance == null) {
            synchronized (EntranceManager.class) {
                if (instance == null) {
                    instance = new EntranceManager();
                }
            }
        }

        return instance;
    }

    /**
     * 加载服务端下发的入口数据
     */
    public void loadEntrance(Context context) {
        // Once a response has parsed, every later call returns here and no request is sent again.
        if (entryJson != null) {
            return;
        }

        // loading is set just below and cleared in onSuccess or onFail, so overlapping calls start
        // only one request.
        if (loading) {
            return;
        }

        loading = true;

        EntranceRequest request = new EntranceRequest(context);
        request.requestEntrance(new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // Cleared before parsing so both the success and the parse-failure paths leave the
                // manager able to start a new request.
                loading = false;

                try {
                    // If the constructor throws, entryJson keeps its null value and no event is
                    // posted, so the next loadEntrance call requests again.
                    entryJson = new JSONObject(result);
                    EventBus.getDefault().post(new EntranceDataEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body goes through onFail with code 200001, which only clears
                    // loading; the code and message are not used.
                    onFail(200001, "数据格式返回异常");
                }
            }

            @Override
            public void onFail(Integer error, String msg) {
                loading = false;
            }

            @Override
            public void onNetworkError() {
                // Network errors take the same path with code 600001.
                onFail(600001, "无网络连接");
            }
        });
    }

    public void reportBeautyInfo(String path) {
        // shouldReportBeauty marks the report as done on the calling thread, before the upload
        // below has started.
        if (!shouldReportBeauty()) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                SvBeautyReportEntity entity = SvBeautyReportEntity.getInstance();
                // fps stays 0 when the path is empty or the probe returns null, and then
                // entity.fps is left unchanged.
                float fps = 0;
                if (!TextUtils.isEmpty(path)) {
                    MediaInfo mediaInfo = Ffprobe.getMediaInfo(path);
                    if (mediaInfo != null) {
                        fps = mediaInfo.frame_rate;
                        entity.mediaInfo = mediaInfo;
                    } else {
                        fps = 0;
                    }
                }
                if (fps > 0) {
                    entity.fps = String.valueOf(fps);
                }
                ReportRequest request = new ReportRequest(AppManager.getApplication());
                request.send(entity);
            }
        }).subscribeOn(Schedulers.io()).subscribe(Actions.empty(), new SimpleErrorAction());
    }

    private boolean shouldReportBeauty() {
        // A stored version below 2 clears the reported flag and writes version 2. For example, a
        // fresh install reads the default 1, resets the flag and stores 2, and later calls skip
        // this block.
        int ver = (int) PrefsUtils.get(AppManager.getApplication(), "key_for_beauty_report_ver", 1);
        if (ver < 2) {
            PrefsUtils.put(AppManager.getApplication(), "key_for_beauty_report", false);
            PrefsUtils.put(AppManager.getApplication(), "key_for_beauty_report_ver", 2);
        }
        Boolean reported = (Boolean) PrefsUtils.get(AppManager.getApplication(), "key_for_beauty_report", false);
        // The remote switch enables reporting only when it is exactly 1, which is also its
        // default. When it is off, the method returns before the flag is set, so a report can
        // still happen once it is turned on.
        boolean enable = DkConfigHelper.getInt("dk_sv_beauty_report", 1) == 1;
        if (!enable) {
            return false;
        }
        // The first enabled call sets the flag and returns true; every later call reads true and
        // returns false.
        if (!reported) {
            PrefsUtils.put(AppManager.getApplication(), "key_for_beauty_report", true);
        }
        return !reported;

    }


    /**
     * Always returns false.
     */
    public boolean isEnabled() {
        return false;
    }
}
