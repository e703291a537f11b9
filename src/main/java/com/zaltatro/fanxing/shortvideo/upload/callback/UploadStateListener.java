package com.zaltatro.fanxing.shortvideo.upload.callback;

/**
 * 上传状态监听
 */
public interface UploadStateListener {
    /**
     * Progress updates are delivered until onComplete or onError.
     */
    void onComplete();
    void onProgress(int progress);
    void onError(int errorCode);

}
