/*
 * Implements IRecordManager by forwarding nearly every call to a single MVController made in the
 * constructor, so playback, recording, release and listener setup all act on that one controller.
 * init adds the effect wrapper, built around the controller and the GLSurfaceView, and then the
 * camera wrapper, built around the effect wrapper. A flag records whether the display was
 * released: releaseDisplay sets it and choosing a play source clears it. Each getter falls back
 * when the controller is null, returning 0, -1 or a zero-filled array.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

public class SvRecordManager implements IRecordManager {
    private static final String TAG = "SvRecordManager";

    /**
     * This field is set once in the constructor and not reassigned in this class. Every method
     * still checks it for null and falls back instead.
     */
    private MVController mMVController = null;
    /**
     * Both wrappers stay null until init runs.
     */
    private RecordCameraWrapper mRecordCameraWrapper;
    private RecordEffectWrapper mRecordEffectWrapper;

    /**
     * This flag is true from releaseDisplay until the next setPlaySource or setPlaySourceAt, and
     * isDisplayReleased reads it back.
     */
    private boolean isDisplayReleased = false;

    public SvRecordManager() {
        mMVController = new MVController();
    }

    public MVController getMVController() {
        return mMVController;
    }

    @Override
    public void init(Context context, GLSurfaceView glSurfaceView) {
        // The effect wrapper is made first because the camera wrapper takes it as an argument. The
        // context is cast to Activity on the next line, so any other Context type throws
        // ClassCastException.
        mRecordEffectWrapper = new RecordEffectWrapper(context, mMVController, glSurfaceView);
        mRecordCameraWrapper = new RecordCameraWrapper((Activity) context, mRecordEffectWrapper);
    }

    public boolean isDisplayReleased() {
        return isDisplayReleased;
    }

    @Override
    public RecordEffectWrapper getRecordEffectWrapper() {
        return mRecordEffectWrapper;
    }

    @Override
    public RecordCameraWrapper getRecordCameraWrapper() {
        return mRecordCameraWrapper;
    }

    @Override
    public void setPlaySource(String filePath) {
        if (mMVController != null){
            mMVController.setPlaySource(filePath);
        }
        // The flag is cleared even when there is no controller, whereas setPlaySourceAt clears it
        // only after handing the file to one.
        isDisplayReleased = false;
    }

    @Override
    public void setPlaySourceAt(String filePath, long startTime) {
        if (mMVController != null) {
            mMVController.setPlaySource(filePath, startTime);
            isDisplayReleased = false;
        }
    }

    @Override
    public void startPlay() {
        if (mMVController != null) {
            mMVController.startPlay();
        }
    }

    @Override
    public void pausePlay() {
        if (mMVController != null) {
            mMVController.pausePlay();
        }
    }

    @Override
    public void stopPlay() {
        if (mMVController != null) {
            mMVController.stopPlay();
        }
    }

    @Override
    public void seekPlayback(int seekMs) {
        if (mMVController != null) {
            mMVController.seekTo(seekMs);
        }
    }

    @Override
    public long getPlayPositionMs() {
        if (mMVController != null) {
            return mMVController.getPlayPositionMs();
        }
        // Position and duration both fall back to 0 when no controller exists.
        return 0;
    }

    @Override
    public long getPlayDurationMs() {
        if (mMVController != null) {
            return mMVController.getPlayDurationMs();
        }
        return 0;
    }

    @Override
    public int[] getVideoSize() {
        if (mMVController != null) {
            // Width comes first, then height: a 720 by 1280 video yields {720, 1280}.
            return new int[]{mMVController.getVideoWidth(), mMVController.getVideoHeight()};
        }
        // Without a controller the caller gets {0, 0} rather than null, so index access stays
        // valid.
        return new int[2];
    }

    @Override
    public void setPlaySpeed(int speed) {
        if (mMVController != null) {
            mMVController.setPlaySpeed(speed);
        }
    }

    @Override
    public int getPlayStatus() {
        if (mMVController != null) {
            return mMVController.getPlayStatus();
        }
        // -1 stands for no controller, and getRecordStatus uses the same fallback.
        return -1;
    }

    @Override
    public void startRecordVideo(VideoRecordParam videoRecordParam) {
        if (mMVController != null) {
            // Recording goes through startRecordVideo2 on the controller, with the parameter
            // object passed unchanged.
            mMVController.startRecordVideo2(videoRecordParam);
        }
    }

    @Override
    public void pauseRecord() {
        if (mMVController != null) {
            mMVController.pauseRecord();
        }
    }

    @Override
    public void stopRecord() {
        if (mMVController != null) {
            mMVController.stopRecord();
        }
    }

    @Override
    public void stopRecord(boolean bSuccess) {
        if (mMVController != null) {
            mMVController.stopRecord(bSuccess);
        }
    }

    @Override
    public int getRecordStatus() {
        if (mMVController != null) {
            return mMVController.getRecordStatus();
        }
        return -1;
    }

    @Override
    public void setHeadsetMode(int mode) {
        if (mMVController != null) {
            mMVController.setHeadsetMode(mode);
        }
    }

    @Override
    public long getRecordPositionMs() {
        if (mMVController != null) {
            return mMVController.getRecordPositionMs();
        }
        return 0;
    }

    @Override
    public void releaseRecordVideo() {
        if (mMVController != null) {
            mMVController.releaseRecordVideo();
        }
    }

    @Override
    public void releaseDisplay() {
        if (mMVController != null){
            // The native side is released first. The flag is then set to true whether or not a
            // controller existed.
            mMVController.mv_native_release();
        }
        isDisplayReleased = true;
    }

    /**
     * This setter and the ones below forward each listener unchanged to the controller, so
     * listeners take effect only on it and are dropped if it is null.
     */
    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener onPreparedListener) {
        if (mMVController != null) {
            mMVController.setOnPreparedListener(onPreparedListener);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener onFirstFrameRenderListener) {
        if (mMVController != null) {
            mMVController.setOnFirstFrameRenderListener(onFirstFrameRenderListener);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener listener) {
        if (mMVController != null) {
            mMVController.setOnStartRecordListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener onCompletionListener) {
        if (mMVController != null) {
            mMVController.setOnCompletionListener(onCompletionListener);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener onSeekCompletionListener) {
        if (mMVController != null) {
            mMVController.setOnSeekCompletion(onSeekCompletionListener);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener onErrorListener) {
        if (mMVController != null) {
            mMVController.setOnErrorListener(onErrorListener);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener onInfoListener) {
        if (mMVController != null) {
            mMVController.setOnInfoListener(onInfoListener);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener surfaceChangedListener) {
        if (mMVController != null) {
            mMVController.setSurfaceChangedListener(surfaceChangedListener);
        }
    }
}
