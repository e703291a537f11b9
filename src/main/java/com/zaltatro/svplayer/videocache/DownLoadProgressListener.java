package com.zaltatro.svplayer.videocache;

/**
 * 视频缓存下载进度。
 */
public interface DownLoadProgressListener {

    /**
     * @param url     视频地址
     * @param percent 0 ~ 100
     * @param speed   下载速度，KB/s
     */
    void onProgress(String url, int percent, float speed);
}
