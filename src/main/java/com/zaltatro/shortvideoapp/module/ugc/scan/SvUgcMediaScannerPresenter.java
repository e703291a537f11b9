/*
 * Gathers local audio and video files from the Android media store into one list, newest first,
 * and hands it to a scanner view. Off the main thread, scan runs scanAudio, scanVideo,
 * scanThumbnails, bindThumbnails and sortMedia in that order. The two scans fill separate lists,
 * thumbnails are read into a map keyed by video id and copied onto the video entries, and both
 * lists are then merged into medias. The result reaches the view on the main thread through
 * onData, also after an error. release clears every list and cancels a running scan.
 */
package com.zaltatro.shortvideoapp.module.ugc.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SvUgcMediaScannerPresenter implements MediaScannerContract.Presenter {
    private static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED
    };

    public static final String[] AUDIO_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.ARTIST
    };

    public static final String[] ALBUM_PROJECTION = new String[]{
            MediaStore.Audio.Albums.ALBUM_ART
    };

    /**
     * Lower duration bound in milliseconds for both queries. It is restored from the bundle and
     * stays 0 when no bundle is given.
     */
    private int recordDuration;
    private MediaScannerContract.ScannerView<AudioEntity> view;

    List<AudioEntity> videos;

    List<AudioEntity> audios;

    /**
     * Replaced, not changed in place, by sortMedia. Before the first scan it is the empty list
     * made in the constructor.
     */
    List<AudioEntity> medias;

    SparseArray<String> albumArts;

    /**
     * Maps a media-store video id to its thumbnail file path.
     */
    SparseArray<String> videoThumbs;

    private Subscription subscription;

    public SvUgcMediaScannerPresenter(MediaScannerContract.ScannerView<AudioEntity> view,
                                      Bundle bundle) {
        this.view = view;
        videos = new ArrayList<>();
        audios = new ArrayList<>();
        medias = new ArrayList<>();
        albumArts = new SparseArray<>();
        videoThumbs = new SparseArray<>();
        restoreState(bundle);
        // The presenter is handed to the view only after its lists and state are set up.
        view.receive(this);
    }

    public void scan(boolean force) {
        if (shouldStop()) {
            return;
        }
        if (!view.canScan()) {
            view.onData(true, medias);
            return;
        }

        // Without force, an earlier non-empty result is reused and no query runs. An empty result
        // always triggers a new scan.
        if (!force && !medias.isEmpty()) {
            if (view != null) {
                view.onData(true, medias);
            }
            return;
        }

        subscription = Observable.create(new Observable.OnSubscribe<List<AudioEntity>>() {
            @Override
            public void call(Subscriber<? super List<AudioEntity>> subscriber) {
                // Order matters: bindThumbnails needs both videos and videoThumbs filled, and
                // sortMedia needs both type lists complete.
                scanAudio();
                scanVideo();
                scanThumbnails();
                bindThumbnails();
                sortMedia();
                // The medias list is emitted and later passed to the view; it is replaced by a newly
                // built list, so a list already handed to the view is not changed here.
                subscriber.onNext(medias);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AudioEntity>>() {
                    @Override
                    public void call(List<AudioEntity> list) {
                        FxLogger.debug("SvUgcMediaScannerPresenter","call: onUpdateView");
                        if (view != null) {
                            view.onData(true, medias);
                        }
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        FxLogger.debug("SvUgcMediaScannerPresenter","call: onUpdateView");
                        if (view != null) {
                            view.onData(true, medias);
                        }
                    }
                });
    }

    @Override
    public void release() {
        videos.clear();
        audios.clear();
        medias.clear();
        albumArts.clear();
        videoThumbs.clear();
        // subscription stays null until scan starts a query.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean shouldStop() {
        return view == null || view.isActive();
    }

    @Override
    public void restoreState(Bundle state) {
        if (state != null) {
            // The 5000 default applies only when the bundle lacks the key. A null bundle leaves
            // the field untouched.
            recordDuration = state.getInt("cur_record_duration", 5000);
        }
    }

    /**
     * 扫描音频
     */
    private void scanAudio() {
        Uri target = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getContentResolver();
        // The upper bound is read in seconds and converted to milliseconds. With recordDuration
        // 5000 and the default 600, the query keeps files strictly between 5000 and 600000 ms.
        int duration = ShootBanManager.getInstance().getIntValue("selectAudioDuration", 600);
        String[] condition = new String[]{String.valueOf(recordDuration), String.valueOf(duration * 1000)};
        Cursor cursor = resolver.query(target, AUDIO_PROJECTION, "duration>? AND duration<?", condition, "date_modified desc");
        if (cursor != null) {
            // The indexes follow AUDIO_PROJECTION order, and index 2, the album id, is not read.
            int columnId = 0;
            int columnPath = 1;
            int columnDuration = 3;
            int columnSize = 4;
            int columnName = 5;
            int columnDate = 6;
            int columnAuthor = 7;
            // The list is cleared only when the query returns a cursor, so a null cursor keeps the
            // previous audio results.
            audios.clear();
            while (cursor.moveToNext()) {
                AudioEntity audioEntity = new AudioEntity();
                SvUgcMediaEntity mediaEntity = new SvUgcMediaEntity();
                audioEntity.mUgcMediaEntity = mediaEntity;
                audios.add(audioEntity);
                mediaEntity.mId = cursor.getInt(columnId);
                mediaEntity.mPath = cursor.getString(columnPath);
                mediaEntity.mDuration = cursor.getInt(columnDuration);
                mediaEntity.mSize = cursor.getLong(columnSize);
                mediaEntity.mName = cursor.getString(columnName);
                mediaEntity.mDate = cursor.getLong(columnDate);
                mediaEntity.mAuthor = cursor.getString(columnAuthor);
                // isAudio tests for type 2, and videos use 1.
                mediaEntity.type = 2;
                // The media store's "<unknown>" artist, in any letter case, is replaced by a
                // readable placeholder label.
                if ("<unknown>".equalsIgnoreCase(mediaEntity.mAuthor)) {
                    mediaEntity.mAuthor = "未知歌手";
                }
            }
            cursor.close();
            FxLogger.debug("SvUgcMediaScannerPresenter", "scannerAudio: " + JsonUtils2.toJson(audios));
        }
    }

    /**
     * 扫描视频
     */
    private void scanVideo() {
        Uri target = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = view.getContentResolver();
        int duration = ShootBanManager.getInstance().getIntValue("selectVideoDuration", 600);
        String[] condition = new String[]{String.valueOf(recordDuration), String.valueOf(duration * 1000)};
        Cursor cursor = resolver.query(target, VIDEO_PROJECTION, "duration>? AND duration<?", condition, "date_modified desc");
        if (cursor != null) {
            // The indexes follow VIDEO_PROJECTION order, where duration sits at 2 rather than at 3
            // as in the audio projection.
            int columnId = 0;
            int columnPath = 1;
            int columnDuration = 2;
            int columnSize = 3;
            int columnName = 4;
            int columnDate = 5;
            // As with audio, a null cursor leaves the previous video list in place.
            videos.clear();
            while (cursor.moveToNext()) {
                AudioEntity audioEntity = new AudioEntity();
                SvUgcMediaEntity mediaEntity = new SvUgcMediaEntity();
                audioEntity.mUgcMediaEntity = mediaEntity;
                videos.add(audioEntity);
                mediaEntity.mId = cursor.getInt(columnId);
                mediaEntity.mPath = cursor.getString(columnPath);
                mediaEntity.mDuration = cursor.getInt(columnDuration);
                mediaEntity.mSize = cursor.getLong(columnSize);
                mediaEntity.mName = cursor.getString(columnName);
                mediaEntity.mDate = cursor.getLong(columnDate);
                mediaEntity.type = 1;
            }
            cursor.close();
            FxLogger.debug("SvUgcMediaScannerPresenter", "scannerVideo: " + JsonUtils2.toJson(videos));
        }
    }

    private void scanThumbnails() {
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA,
        };
        String sortOrder = MediaStore.Video.Thumbnails.VIDEO_ID + " ASC";
        ContentResolver contentResolver = view.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            int columnVideoId = 0;
            int columnData = 1;
            videoThumbs.clear();
            while (cursor.moveToNext()) {
                int videoId = cursor.getInt(columnVideoId);
                String data = cursor.getString(columnData);
                // Rows arrive sorted by video id and put overwrites existing keys, so when one
                // video has several thumbnail rows, the last one read wins.
                videoThumbs.put(videoId, data);
            }
            cursor.close();
        }
        // Runs even when the cursor is null, and then logs whatever map was left from before.
        FxLogger.debug("SvUgcMediaScannerPresenter", "scanVideoThumb: " + videoThumbs.toString());
    }

    private void bindThumbnails() {
        for (AudioEntity entity : videos) {
            if (entity.mUgcMediaEntity == null) {
                continue;
            }
            // SparseArray.get returns null for an id with no thumbnail, so such videos get a null
            // mCoverPath instead of the empty default.
            String coverPath = videoThumbs.get(entity.mUgcMediaEntity.mId);
            entity.mUgcMediaEntity.mCoverPath = coverPath;
        }
    }

    private void sortMedia() {
        // A fresh list is built so the list held in medias is not reordered. Videos go in first,
        // and Collections.sort is stable, so a video and an audio with equal dates keep that
        // order.
        List<AudioEntity> sorted = new ArrayList<>();
        sorted.addAll(videos);
        sorted.addAll(audios);

        Collections.sort(sorted, new Comparator<AudioEntity>() {
            @Override
            public int compare(AudioEntity entity1, AudioEntity entity2) {
                return compareByDate(entity1, entity2);
            }

            int compareByDate(AudioEntity entity1, AudioEntity entity2) {
                SvUgcMediaEntity mediaEntity1 = entity1.mUgcMediaEntity;
                SvUgcMediaEntity mediaEntity2 = entity2.mUgcMediaEntity;
                // The negated difference puts the newest first: dates 200 and 100 give -(100), so
                // the item dated 200 sorts ahead.
                return -(int) (mediaEntity1.mDate - mediaEntity2.mDate);
            }
        });
        medias = sorted;
    }
}
