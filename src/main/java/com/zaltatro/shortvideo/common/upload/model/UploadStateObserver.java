package com.zaltatro.shortvideo.common.upload.model;

/**
 * Defines a mechanism to detect whether an baseUpload has started or stopped, and also discovers
 * when the baseUpload has finished.
 */
public interface UploadStateObserver {
    public void onStarted(BaseUpload baseUpload);

    public void onStopped(BaseUpload baseUpload);

    public void onFinished(BaseUpload baseUpload);
}
