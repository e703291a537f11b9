/*
 * Wraps a native transcoder that is addressed by a long handle. The constructor creates the native
 * object and passes it a NativeTranscodeCallback bound to this instance. Each public control
 * method forwards to a native call with that handle. onProgress, onSuccess, onFail and onCancel
 * relay to the IProcessCallback registered with setCallback, and do nothing while it is null.
 */
package com.zaltatro.shortvideo.media.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;

public class Transcode {
    public static final String TAG = Transcode.class.getSimpleName();
    /**
     * Holds -1 until createTranscode returns the native handle.
     */
    private long mTranscodeNative = -1;
    private NativeTranscodeCallback mNativeCallback;
    private IProcessCallback mCallback;
    private long mDurationMs;

    public Transcode(VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam, String outputPath) {
        mCallback = null;
        mNativeCallback = null;
        mDurationMs = 0;
        // The callback object must exist before createTranscode because it is passed into the
        // native side.
        mNativeCallback = new NativeTranscodeCallback(this);
        mTranscodeNative = createTranscode(videoProcessParam, audioProcessParam, outputPath, mNativeCallback);
    }

    private native void cancelTranscode(long transcode);

    private native long createTranscode(VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam,
                                   String outputPath, NativeTranscodeCallback callback);

    private native void releaseTranscode(long transcode);

    private native void setExtractor(long transcode, long extractor, long startTimeMs, long endTimeMs);

    private native void startTranscode(long transcode);

    private native void writeVideo(long transcode, byte[] videoData, long presentationTimeMs, int srcWidth, int srcHeight);

    public void setExtractor(FfmpegExtractor extractor, long startTimeMs, long endTimeMs) {
        if (extractor != null) {
            setExtractor(mTranscodeNative, extractor.getNativeFfmpegExtractor(), startTimeMs, endTimeMs);
        } else {
            setExtractor(mTranscodeNative, -1, startTimeMs, endTimeMs);
        }
    }

    /**
     * The total that onProgress divides by; it stays 0 unless set here.
     */
    public void setProgressTotalDurationMs(long durationMs){
        mDurationMs = durationMs;
    }

    public void onProgress(long progressTimeMs) {
        try {
            // Computed in long before the cast. For example, 2,500 ms of 10,000 ms gives 25. When
            // mDurationMs is 0, the division throws ArithmeticException, the catch below logs it,
            // and no progress is sent.
            int percent = (int) (progressTimeMs * 100 / mDurationMs);
            if (mCallback != null) {
                mCallback.onProgress(percent);
            }
        } catch (Throwable throwable) {
            SVLog.e(TAG, "onProgress error:" + throwable.getMessage());
        }
    }

    public void onSuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    public void onFail() {
        if (mCallback != null) {
            mCallback.onFailure();
        }
    }

    public void onCancel() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
    }

    public void start() {
        startTranscode(mTranscodeNative);
    }

    public void writeVideo(byte[] videoData, long presentationTimeMs, int srcWidth, int srcHeight) {
        writeVideo(mTranscodeNative, videoData, presentationTimeMs, srcWidth, srcHeight);
    }

    public void cancel() {
        cancelTranscode(mTranscodeNative);
    }

    /**
     * Frees the native transcoder, but mTranscodeNative keeps its old value afterwards.
     */
    public void release() {
        releaseTranscode(mTranscodeNative);
    }
}
