/*
 * Static front for one shared VideoProxy, built lazily under a lock in svplayer-cache inside the
 * external cache directory, or the internal one when there is none. Every other method delegates
 * to it. Until VideoCacheEntry holds a Context, each call gets a fresh proxy with no directory
 * that caches nothing; the shared proxy is built on the first call after that.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;

import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.zaltatro.svplayer.videocache.HttpProxyCacheListener;
import com.zaltatro.svplayer.videocache.VideoProxy;

import java.io.File;

/**
 * 播放器的视频缓存入口。缓存目录为应用缓存目录下的 svplayer-cache。
 */
public final class MediaDownload {

    private static VideoProxy proxy;

    private MediaDownload() {
    }

    public static synchronized VideoProxy getProxy() {
        if (proxy == null) {
            Context context = VideoCacheEntry.sAppContext;
            File dir = null;
            if (context != null) {
                // getExternalCacheDir can return null when external storage is unavailable, hence
                // the fallback to getCacheDir.
                File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                dir = new File(base, "svplayer-cache");
            }
            // 没有上下文时不缓存：地址原样返回，之后初始化上下文再建
            if (dir == null) {
                return new VideoProxy(null);
            }
            proxy = new VideoProxy(dir);
        }
        return proxy;
    }

    /** 地址已缓存完成时返回本地文件，否则返回原地址 */
    public static String getProxyPath(String path) {
        return getProxy().getProxyUrl(path);
    }

    public static String getDownloadFinishFilePath(String url) {
        return getProxy().getFinishedPath(url);
    }

    public static void registerProgressListener(DownLoadProgressListener listener, String url) {
        getProxy().registerProgressListener(listener, url);
    }

    public static void unregisterProgressListener(DownLoadProgressListener listener) {
        getProxy().unregisterProgressListener(listener);
    }

    public static void registerHttpProxyCacheListener(HttpProxyCacheListener listener, String url) {
        getProxy().registerHttpProxyCacheListener(listener, url);
    }

    public static void unregisterHttpProxyCacheListener(HttpProxyCacheListener listener) {
        getProxy().unregisterHttpProxyCacheListener(listener);
    }

    /**
     * Cancels the download of this address only; its partial file is kept for a later resume.
     */
    public static void shutdownClient(String url) {
        getProxy().shutdown(url);
    }
}
