/*
 * Assembles a MediaProcessApi for one source file. Setters store paths, sizes, flags, the callback
 * and the effect and audio params. build wraps the source in a one-element SourceInfo list,
 * adjusts the effect param, attaches the callback, then calls init with the effect, video and
 * audio params. The video param carries the static comment string, which every builder instance
 * shares and which setVideoInfo can replace, so setVideoInfo must run before build for its header
 * to be used.
 */
package com.zaltatro.fanxing.shortvideo.upload.builder;

import android.os.Build;

import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideoapp.common.util.LogHeader;

import java.util.ArrayList;
import java.util.List;

public class MediaProcessBuilder {

    /**
     * Static, so a value set through setVideoInfo on any builder is used by every later
     * buildVideoParam call in the process until it is replaced again.
     */
    public static String comment = "dk_" + Build.VERSION.SDK_INT;

    private boolean hardwareEncode;
    private String sourcePath;
    private String outputPath;
    private TranscodingEffectParam effectParam;
    private AudioProcessParam audioParam;
    private IProcessCallback callback;
    private int hasWaterMark;
    private int targetWidth;
    private int targetHeight;
    private boolean needAudio = true;
    private boolean keepFilter;

    public MediaProcessBuilder setHardwareEncode(boolean hardwareEncode) {
        this.hardwareEncode = hardwareEncode;
        return this;
    }

    public MediaProcessBuilder setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        return this;
    }

    public MediaProcessBuilder setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public MediaProcessBuilder setEffectParam(TranscodingEffectParam effectParam) {
        this.effectParam = effectParam;
        return this;
    }

    public MediaProcessBuilder setAudioParam(AudioProcessParam audioParam) {
        this.audioParam = audioParam;
        return this;
    }

    public MediaProcessBuilder setCallback(IProcessCallback callback) {
        this.callback = callback;
        return this;
    }

    public MediaProcessBuilder setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
        return this;
    }

    public MediaProcessBuilder setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        return this;
    }

    public MediaProcessBuilder setHasWaterMark(int hasWaterMark) {
        this.hasWaterMark = hasWaterMark;
        return this;
    }

    /**
     * Only rebuilds the shared comment from the given size. The targetWidth and targetHeight
     * fields stay unchanged and still need their own setters.
     */
    public MediaProcessBuilder setVideoInfo(int targetWidth,int targetHeight){
        comment = LogHeader.buildHeader(targetWidth,targetHeight);
        if (FxLog.enabled){
            FxLog.debug("SvMediaProcessBuilder","mVideoInfoStr: " + comment);
        }
        return this;
    }

    public MediaProcessBuilder setMergeAudio(boolean needAudio) {
        this.needAudio = needAudio;
        return this;
    }

    public MediaProcessBuilder setKeepFilter(boolean keepFilter) {
        this.keepFilter = keepFilter;
        return this;
    }

    public MediaProcessApi build() {
        List<SourceInfo> sourceInfoList = new ArrayList<SourceInfo>();
        SourceInfo info = new SourceInfo();
        info.mSourcePath = sourcePath;
        sourceInfoList.add(info);

        MediaProcessApi api = new MediaProcessApi(hardwareEncode, sourceInfoList,outputPath);

        // Writes into the caller's own effect param: the watermark value is overwritten, and
        // unless keepFilter is true the filter style is cleared to null and the strength to 0.
        // With no effect param, init receives null.
        if (effectParam != null) {
            effectParam.hasWaterMark = hasWaterMark;
            if (!keepFilter) {
                effectParam.filterStyle = null;
                effectParam.filterStrength = 0;
            }
        }

        api.setCallback(callback);

        VideoProcessParam videoParam = buildVideoParam();

        api.init(effectParam,videoParam , audioParam);
        return api;

    }


    /**
     * Builds a fresh VideoProcessParam on each call. isNeedAudio is true unless
     * setMergeAudio(false) was called, and width and height stay 0 when their setters were never
     * called.
     */
    public VideoProcessParam buildVideoParam(){
        VideoProcessParam videoParam = new VideoProcessParam();
        videoParam.targetVideoWidth = targetWidth;
        videoParam.targetVideoHeight = targetHeight;
        videoParam.comment = comment;
        videoParam.isNeedAudio = needAudio;
        return videoParam;
    }

}
