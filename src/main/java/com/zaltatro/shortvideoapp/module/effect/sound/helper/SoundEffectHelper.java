/*
 * Provides a lazily created shared instance with accompaniment helpers and a level mapper. Both
 * accompaniment methods return early on a null argument or when the session is in multi-show mode.
 * prepareAccompany runs its work on the RxJava io scheduler and keeps the Subscription in a shared
 * CompositeSubscription. addAccompanyBackground passes the session's accompaniment path and time
 * window to the player view.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.helper;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Sv音效工具类
 *
 */
public class SoundEffectHelper {

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private static SoundEffectHelper instance;

    protected SoundEffectHelper() {
    }

    public static SoundEffectHelper getInstance() {
        if (instance == null) {
            synchronized (SoundEffectHelper.class) {
                // The check is repeated under the class lock, so a thread that waited on the lock
                // sees the instance the first thread created and does not build a second one.
                if (instance == null) {
                    instance = new SoundEffectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 伴奏模式下在io线程执行一个只打印日志的任务
     */
    public void prepareAccompany(IRecordManager manager, final RecordSession session) {
        if (manager == null || null == session) {
            return;
        } else if (session.isMultiShowMode()) {
            return;
        }
        if (session.isAccompanyMode()) {
            // The raw OnSubscribe's call casts its argument to Subscriber and delegates to
            // subscribe, which logs the current thread name and completes;
            // subscribeOn(Schedulers.io()) makes that log line run on an io-pool thread.
            Subscription subscription = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    subscribe((Subscriber) o);
                }

                public void subscribe(Subscriber<? super Void> subscriber) {
                    FxLog.debug("SvSoundEffectHelper", "call: thread = " + Thread.currentThread().getName());
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
            subscriptions.add(subscription);
        }
    }

    public void addAccompanyBackground(EditPlayerView view, RecordSession session) {
        if (view == null || session == null) {
            return;
        } else if (session.isMultiShowMode()) {
            return;
        }
        // Background audio is added only when the session reports a user voice, with the start and
        // end values passed through unchanged from the session.
        if (session.hasUserVoice()) {
            view.addBackgroundAudioPath(session.getAccompanyPath(), session.getStartMls(), session.getEndMls(), false);
            session.getSrc();
        }

    }

    /**
     * 映射等级到偏移范围中
     *
     * @param level(0～10) 超出范围时截断，减5后得到-5～5的偏移
     * @return 偏移值
     */
    public int mapLevelToOffset(int level) {
        // The level is clamped and then shifted: 13 becomes 10 then 5, -2 becomes 0 then -5, and 7
        // becomes 2.
        if (level > 10) {
            level = 10;
        }
        if (level < 0) {
            level = 0;
        }

        level -= 5;

        return level;
    }
}
