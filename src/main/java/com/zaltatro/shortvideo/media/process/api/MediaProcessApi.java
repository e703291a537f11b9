/*
 * Wraps a MediaProcess that is built only in init; the constructor just stores the sources and the
 * output path. The callback may be set before or after init: it is kept here and handed to the
 * process whenever one exists, so the process always has the latest callback. start does nothing
 * to a process that was never built.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.MediaProcess;

import java.util.List;

/**
 * Public entry to MediaProcess: transcodes the sources with their effects into one output file.
 * The process is made in init, where the effect parameters name the lyric file.
 */
public class MediaProcessApi {
    private final boolean mUseHardware;
    private final List<SourceInfo> mSourceInfoList;
    private final String mOutputPath;
    private IProcessCallback mCallback;
    private MediaProcess mMediaProcess;

    public MediaProcessApi(boolean useHardware, List<SourceInfo> sourceInfoList, String outputPath) {
        mUseHardware = useHardware;
        mSourceInfoList = sourceInfoList;
        mOutputPath = outputPath;
    }

    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
        if (mMediaProcess != null) {
            mMediaProcess.setCallback(callback);
        }
    }

    public void init(TranscodingEffectParam effectParam, VideoProcessParam videoParam, AudioProcessParam audioParam) {
        // The lyric path is passed only when hasLyric is exactly 1; a null effectParam or any
        // other value gives null.
        String lyricPath = effectParam != null && effectParam.hasLyric == 1 ? effectParam.lyricPath : null;
        mMediaProcess = new MediaProcess(mUseHardware, mSourceInfoList, mOutputPath, lyricPath);
        mMediaProcess.setCallback(mCallback);
        mMediaProcess.init(effectParam, videoParam, audioParam);
    }

    public void start() {
        if (mMediaProcess != null) {
            mMediaProcess.start();
        }
    }

    public void cancel() {
        if (mMediaProcess != null) {
            mMediaProcess.cancel();
        } else if (mCallback != null) {
            mCallback.onCancel();
        }
    }
}
