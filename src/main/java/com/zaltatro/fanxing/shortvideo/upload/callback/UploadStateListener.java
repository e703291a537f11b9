package com.zaltatro.fanxing.shortvideo.upload.callback;

/**
 * 上传状态监听
 */
public interface UploadStateListener {
    /**
     * Progress updates are delivered between onStart and onFinish.
     */
    void onStart();
    void onProgress(int progress);
    void onFinish(int result);

}
