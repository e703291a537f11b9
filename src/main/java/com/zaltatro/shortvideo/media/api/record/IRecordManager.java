/*
 * Declares the operations a recording screen drives: playing a media source, recording video
 * against it, reading positions and sizes, and releasing the recorder and the display. It also
 * exposes the camera wrapper, the effect wrapper and the MV controller, and inherits the listener
 * registration methods of IRecordCallback.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRecordManager extends IRecordCallback {

    /**
     * The annotation has source retention, so it is gone at runtime and only its int constants, 0
     * and 1, remain usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackIndex {
        int VOICE_TRACK = 0;
        int ACCOMPANY_TRACK = 1;
    }

    int MAX_VOLUME = 10;

    /**
     * 设置播放源
     * @param mediaFilePath
     */
    void setPlaySource(String mediaFilePath);
    void setPlaySourceAt(String mediaFilePath, long startTime);
    void startPlay();

    void pausePlay();
    void stopPlay();

    void seekPlayback(int seekMs);

    void setPlaySpeed(int speed);
    int getPlayStatus();

    /**
     * 开始录制视频
     * @param videoRecordParam
     */
    void startRecordVideo(VideoRecordParam videoRecordParam);

    void pauseRecord();
    void stopRecord();
    void stopRecord(boolean bSuccess);

    /**
     * 返回当前录制状态
     */
    int getRecordStatus();
    /**
    * 释放录制控制器
    */
    void releaseRecordVideo();
    /**
     * 释放显示操作
     */
    void releaseDisplay();

    /**
     * In SvRecordManager this must run before getRecordCameraWrapper or getRecordEffectWrapper,
     * which return null until then.
     */
    void init(Context context, GLSurfaceView glSurfaceView);
    void setHeadsetMode(int mode);
    boolean isDisplayReleased();

    RecordCameraWrapper getRecordCameraWrapper();
    RecordEffectWrapper getRecordEffectWrapper();

    MVController getMVController();

    long getPlayPositionMs();
    long getPlayDurationMs();
    long getRecordPositionMs();
    int[] getVideoSize();
}
