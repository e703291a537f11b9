/*
 * A thin relay with no state beyond its Transcode. It forwards each of the four events unchanged,
 * so all handling of progress, success, failure and cancel lives in Transcode.
 */
package com.zaltatro.shortvideo.media.process;

/**
 * What the native transcoder calls back with; each call goes on to its Transcode.
 */
class NativeTranscodeCallback {
    private final Transcode mTranscode;

    NativeTranscodeCallback(Transcode transcode) {
        mTranscode = transcode;
    }

    void onProgress(long progressTimeMs) {
        mTranscode.onProgress(progressTimeMs);
    }

    void onSuccess() {
        mTranscode.onSuccess();
    }

    void onFail() {
        mTranscode.onFail();
    }

    void onCancel() {
        mTranscode.onCancel();
    }
}
