/*
 * Replaces a video's audio track by forwarding its arguments to one AudioReplace built in the
 * constructor; callbacks and threading are those of AudioReplace, with runInBackground passed on
 * unchanged.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioReplace;

/**
 * Puts a new audio track under a video through AudioReplace.
 */
public class AudioReplaceApi {
    private final AudioReplace mAudioReplace;

    /**
     * audioStartMs is where reading of the new audio begins; isAudioLoop is handed to AudioReplace
     * as given.
     */
    public AudioReplaceApi(String inputPath, String audioPath, int audioStartMs, String outputPath, boolean isAudioLoop) {
        mAudioReplace = new AudioReplace(inputPath, audioPath, audioStartMs, outputPath, isAudioLoop);
    }

    public void setCallback(IProcessCallback callback) {
        mAudioReplace.setCallback(callback);
    }

    public void execute(boolean runInBackground) {
        mAudioReplace.execute(runInBackground);
    }
}
