/*
 * Supplies lyric files for a song hash, caching each on disk under the hash name and keeping a
 * per-hash timing adjustment in SharedPreferences. loadLyric returns a cached file at once.
 * Otherwise it searches through KrcSearchProtocol and downloads the first candidate through
 * LyricDownloadProtocol. The download is decoded and written on an IO thread and must parse to
 * more than one line. The path and adjustment are then reported on the main thread, and the
 * failure paths in the search and download end in LyricCallback.onFail. A static helper also looks
 * up an accompaniment hash, choosing among quality variants.
 */
package com.zaltatro.fanxing.shortvideo.song.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoListEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.LyricInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.AccompanyProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.KrcSearchProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.LyricDownloadProtocol;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.FileUtil;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LyricLoader {

    /**
     * Both protocol objects are created on first use and reused by later calls.
     */
    private LyricDownloadProtocol lyricDownloader;
    private KrcSearchProtocol searchProtocol;
    /**
     * Cached handle to the krc_adjust preferences, created lazily by getPreferences.
     */
    private SharedPreferences preferences;

    private LyricLoader() {
    }

    public static LyricLoader getInstance() {
        // Holder's field is created when Holder is first loaded, which happens on the first call
        // here.
        return Holder.instance;
    }

    private static class Holder {
        private static final LyricLoader instance = new LyricLoader();
    }

    /**
     * 搜索歌词并下载
     */
    public void loadLyric(Context context, String hash, String path, long timeLength, LyricCallback callback) {
        // A cached non-empty file skips the network entirely; its adjust comes from preferences,
        // or 0 if none was saved.
        String localLyricPath = getLocalLyricPath(context, hash);
        if (!TextUtils.isEmpty(localLyricPath)) {
            if (callback != null) {
                callback.onSuccess(localLyricPath, getAdjust(hash));
            }
        } else {
            searchLyric(context, path, hash, timeLength, callback);
        }
    }

    private void searchLyric(final Context context, String path, final String hash, long timeLength, final LyricCallback callback) {
        if (searchProtocol == null) {
            searchProtocol = new KrcSearchProtocol();
        }
        searchProtocol.searchKrc(path, hash, timeLength, new HttpProtocol.TypedObjectCallback<LyricInfoEntity>() {
            @Override
            public void onObjectSuccess(LyricInfoEntity t) {
                // Only the first candidate is tried; a null result, a null list or an empty list
                // ends in onFail.
                if (t != null && t.getCandidates() != null) {
                    List<LyricInfoEntity.CandidatesEntity> datas = t.getCandidates();
                    if (datas.size() > 0) {
                        LyricInfoEntity.CandidatesEntity entity = datas.get(0);
                        downloadLyric(context, hash, entity.getId(), entity.getAccesskey(), entity.getAdjust(), callback);
                        FxLog.debug("AudioLyricSearchProtocol", entity.getId() + " key " + entity.getAccesskey());
                    } else {
                        if (callback != null) {
                            callback.onFail();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onFail(Integer statusCode, String msg) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    private void downloadLyric(final Context context, final String hash, String id, String accessKey, final int adjust, final LyricCallback callback) {
        if (lyricDownloader == null) {
            lyricDownloader = new LyricDownloadProtocol();
        }
        lyricDownloader.downloadLyric(id, accessKey, new LyricDownloadProtocol.LyricCallback() {
            @Override
            public void onLyricSuccess(final String lyric) {
                // Decoding, writing and parsing run on Schedulers.io(), and the callback is
                // delivered on the main thread.
                Observable.just(lyric).map(new Func1<String, String>() {
                    @Override
                    public String call(String value) {
                        byte[] krcBytes = null;
                        try {
                            krcBytes = Base64Util.decode(lyric);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFail();
                            }
                        }

                        // The final file is named after the hash inside the lyric directory, which
                        // is the same path getLocalLyricPath checks.
                        File lyricFile = new File(getLyricDir(context), hash + "");
                        String lyricPath = lyricFile.getAbsolutePath();
                        // Writing to a .temp file and then renaming keeps a partly written file
                        // out of the cache path; any stale temp file is removed first.
                        File tempFile = new File(lyricPath + ".temp");
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        boolean writeSucc = FileUtil.writeBytes(tempFile.getAbsolutePath(), krcBytes);
                        if (writeSucc) {
                            tempFile.renameTo(lyricFile);
                            // The line-count check below applies only when LyricManager returns a
                            // result.
                            LyricLoadResult result = LyricManager.getInstance().load(lyricPath);
                            if (result != null) {
                                LyricData data = result.lyricData;
                                // 歌词至少要有两行才算有效
                                writeSucc = data != null && data.getLines() != null && data.getLines().length > 1;
                            }
                        }
                        // Adjust is stored only for files that pass, so getAdjust for a hash
                        // matches the cached file. On failure, both files are deleted and null
                        // signals the failure to the subscriber.
                        if (writeSucc) {
                            saveAdjust(hash, adjust);
                            return lyricPath;
                        } else {
                            tempFile.delete();
                            lyricFile.delete();
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String lyricPath) {
                        // A null or empty path from the map step is turned into onFail.
                        if (!TextUtils.isEmpty(lyricPath)) {
                            if (callback != null) {
                                callback.onSuccess(lyricPath, adjust);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                    }
                }, new SimpleErrorAction());
            }

            @Override
            public void onLyricFail(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * 获取本地缓存的歌词路径
     */
    public String getLocalLyricPath(Context context, String hash) {
        // A null or empty hash has no cache entry.
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        File lyricDir = getLyricDir(context);
        String lyricPath = null;
        File lyricFile = new File(lyricDir, hash + "");
        if (lyricFile.exists()) {
            // A zero-length file is deleted and treated as missing, so the next loadLyric
            // downloads the lyric again.
            if (lyricFile.length() > 0) {
                lyricPath = lyricFile.getAbsolutePath();
            } else {
                lyricFile.delete();
            }
        }
        return lyricPath;
    }

    /**
     * 歌词保存的目录
     */
    private File getLyricDir(Context context) {
        // Creates the directory FileUtils2 returns when it does not yet exist.
        File exDir = FileUtils2.getDirectory(context, "");
        if (!exDir.exists()) {
            exDir.mkdirs();
        }
        return exDir;
    }

    public int getAdjust(String hash) {
        // Keyed by hash alone; returns 0 when nothing was saved.
        return getPreferences().getInt(hash, 0);
    }

    private void saveAdjust(String hash, int adjust) {
        // apply writes asynchronously, so the value is visible in memory at once but reaches disk
        // later.
        getPreferences().edit().putInt(hash, adjust).apply();
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            // Opened from the application context, so the cached handle does not refer to the
            // caller's context.
            preferences = AppManager.getApplication().getSharedPreferences("krc_adjust", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 通过ablum_audio_id换取伴奏的hash
     */
    public static void fetchAccompanyHash(Context context, String album_audio_id, String mixId, final SimpleCallback callback) {
        // Static and independent of the singleton's state; the context is passed only to
        // AccompanyProtocol.
        new AccompanyProtocol(context).fetchAccompaniment(album_audio_id, mixId, new HttpProtocol.TypedObjectCallback<AccompanyInfoListEntity>() {
            @Override
            public void onObjectSuccess(AccompanyInfoListEntity t) {
                AccompanyInfoEntity entity = null;
                String hash = null;
                // Only the first entry is used. hash_128 wins over hash_320, which wins over the
                // plain hash, and realLength comes from the time length field paired with the
                // chosen hash; for example, an entry with only hash_320 set gets realLength =
                // timelength_320.
                if (t != null && t.getData() != null && !t.getData().isEmpty()) {
                    entity = t.getData().get(0);
                    if (!TextUtils.isEmpty(entity.getHash_128())) {
                        hash = entity.getHash_128();
                        entity.realLength = entity.imelength_128;
                    } else if (!TextUtils.isEmpty(entity.getHash_320())) {
                        hash = entity.getHash_320();
                        entity.realLength = entity.timelength_320;
                    } else if (!TextUtils.isEmpty(entity.getHash())) {
                        hash = entity.getHash();
                        entity.realLength = entity.timelength;
                    }
                }
                // No usable hash, including the case of an empty data list, gives onAccompanyFail;
                // otherwise the chosen hash is stored with setRealHash before onAccompany.
                if (TextUtils.isEmpty(hash)) {
                    if (callback != null) {
                        callback.onAccompanyFail();
                    }
                } else {
                    entity.setRealHash(hash);
                    if (callback != null) {
                        callback.onAccompany(entity);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onAccompanyFail();
                }
            }

            @Override
            public void onFail(Integer statusCode, String msg) {
                if (callback != null) {
                    callback.onAccompanyFail();
                }
            }
        });
    }

    public interface LyricCallback {
        void onSuccess(String lyricPath, int adjust);

        void onFail();
    }

    /**
     * No-op base, so callers override only the hooks they need; it serves both lyric loading, as a
     * LyricCallback, and fetchAccompanyHash.
     */
    public static class SimpleCallback implements LyricCallback {

        @Override
        public void onFail() {
        }

        public void onAccompany(AccompanyInfoEntity entity) {

        }

        @Override
        public void onSuccess(String lyricPath, int adjust) {

        }

        public void onAccompanyFail() {
        }

    }
}
