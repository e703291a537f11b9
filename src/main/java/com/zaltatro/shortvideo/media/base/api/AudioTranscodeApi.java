/*
 * Cuts the startTimeMs to endTimeMs range of an audio file into outputPath by forwarding to one
 * AudioTranscode built in the constructor; setCallback and execute pass straight through.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioTranscode;

/**
 * Cuts an audio range and encodes it to AAC through AudioTranscode.
 */
public class AudioTranscodeApi {
    private final AudioTranscode mAudioTranscode;

    /**
     * Times are milliseconds; one instance stands for one cut.
     */
    public AudioTranscodeApi(String inputPath, int startTimeMs, int endTimeMs, String outputPath) {
        mAudioTranscode = new AudioTranscode(inputPath, startTimeMs, endTimeMs, outputPath);
    }

    public void setCallback(IProcessCallback callback) {
        mAudioTranscode.setCallback(callback);
    }

    public void execute(boolean runInBackground) {
        mAudioTranscode.execute(runInBackground);
    }
}
