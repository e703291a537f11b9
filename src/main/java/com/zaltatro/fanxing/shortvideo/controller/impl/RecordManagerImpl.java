/*
 * Wraps an SvRecordManager behind IRecordManager so callers can drive preview playback, recording,
 * listeners, and the effect and camera wrappers without checking whether the native libraries
 * loaded. The constructor creates the delegate only when JniUtils.loadLibrarys() reports success.
 * Every other method forwards to the delegate when it exists, and otherwise does nothing or
 * returns a neutral value. The class also tracks whether the display has been released:
 * releaseDisplay sets the flag, setting a new play source clears it, and isDisplayReleased reports
 * it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.media.api.record.IRecordManager;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideo.media.api.utils.JniUtils;

public class RecordManagerImpl implements IRecordManager {

    /**
     * Holds the result of the native library load; when it is false, recordManager is never
     * created.
     */
    private boolean libraryLoaded = false;
    /**
     * Null whenever the native libraries failed to load, which is why each method below checks it
     * first.
     */
    private SvRecordManager recordManager;
    /**
     * Only releaseDisplay takes this monitor.
     */
    private final Object lock = new Object();
    /**
     * True after releaseDisplay and false again once setPlaySource or setPlaySourceAt runs. It
     * starts false, so a manager whose library failed to load always reports the display as not
     * released.
     */
    private boolean stopped = false;

    public RecordManagerImpl() {
        // The assignment stores the load result and tests it in one step, so the delegate exists
        // only if loading returned true.
        if (libraryLoaded = JniUtils.loadLibrarys()) {
            recordManager = new SvRecordManager();
        }
    }

    /**
     * 返回启动页（NEW_TASK | CLEAR_TOP | CLEAR_TASK）。
     * @param activity
     */
    public static void launchSplash(Context activity) {
        Intent backIntent = new Intent(activity, SplashActivity.class);
        backIntent.addFlags(335577088);
        activity.startActivity(backIntent);
    }

    @Override
    public void init(Context context, GLSurfaceView glView) {
		// Without a delegate the call is dropped silently, and nothing is set up for glView.
		if (recordManager != null) {
			recordManager.init(context, glView);
		}
    }

    @Override
    public MVController getMVController() {
        // Returns null when the libraries are missing, so callers must null-check before using the
        // controller.
        return recordManager != null ? recordManager.getMVController() : null;
    }

    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener onPreparedListener) {
        if (recordManager != null) {
            recordManager.setOnPreparedListener(onPreparedListener);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener onFirstFrameRenderListener) {
        if (recordManager != null) {
            recordManager.setOnFirstFrameRenderListener(onFirstFrameRenderListener);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener onStartRecordListener) {
        if (recordManager != null) {
            recordManager.setOnStartRecordListener(onStartRecordListener);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener onCompletionListener) {
        if (recordManager != null) {
            recordManager.setOnCompletionListener(onCompletionListener);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener onSeekCompletion) {
        if (recordManager != null) {
            recordManager.setOnSeekCompletion(onSeekCompletion);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener onErrorListener) {
        if (recordManager != null) {
            recordManager.setOnErrorListener(onErrorListener);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener onInfoListener) {
        if (recordManager != null) {
            recordManager.setOnInfoListener(onInfoListener);
        }
    }

    @Override
    public void setPlaySource(String playSource) {
        if (recordManager != null) {
            recordManager.setPlaySource(playSource);
            // A new source means the display is in use again, so the released flag is cleared. It
            // is left unchanged when there is no delegate.
            stopped = false;
        }
    }

    @Override
    public void setPlaySourceAt(String playSource, long startPositionMs) {
        if (recordManager != null) {
            recordManager.setPlaySourceAt(playSource, startPositionMs);
            // Same reset as setPlaySource, done after the delegate has been given the start
            // position.
            stopped = false;
        }
    }

    @Override
    public void startPlay() {
        if (recordManager != null) {
            recordManager.startPlay();
        }
    }

    @Override
    public void pausePlay() {
        if (recordManager != null) {
            recordManager.pausePlay();
        }
    }

    @Override
    public void seekPlayback(int ms) {
        if (recordManager != null) {
            recordManager.seekPlayback(ms);
        }
    }

    @Override
    public void stopPlay() {
        if (recordManager != null) {
            recordManager.stopPlay();
        }
    }

    @Override
    public void stopRecord() {
        if (recordManager != null) {
            recordManager.stopRecord();
        }
    }

	@Override
	public void stopRecord(boolean delayRelease) {
		if (recordManager != null) {
			recordManager.stopRecord(delayRelease);
		}
	}

    @Override
    public void pauseRecord() {
        if (recordManager != null) {
            recordManager.pauseRecord();
        }
    }

    @Override
    public void setPlaySpeed(int speed) {
        if (recordManager != null) {
            recordManager.setPlaySpeed(speed);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener onSurfaceChangedListener) {
        if (recordManager != null) {
            recordManager.setSurfaceChangedListener(onSurfaceChangedListener);
        }
    }

	@Override
	public void releaseRecordVideo() {
		if (recordManager != null) {
			recordManager.releaseRecordVideo();
		}
	}

	@Override
	public void startRecordVideo(VideoRecordParam videoRecordParam) {
		if (recordManager != null) {
			recordManager.startRecordVideo(videoRecordParam);
		}
	}

	@Override
	public long getPlayPositionMs() {
		// The position, duration and status getters fall back to zero when there is no delegate,
		// so a missing library reads as position 0 rather than raising an error.
		return recordManager != null ? recordManager.getPlayPositionMs() : 0L;
	}

	@Override
	public long getRecordPositionMs() {
		return recordManager != null ? recordManager.getRecordPositionMs() : 0L;
	}

	@Override
	public long getPlayDurationMs() {
		return recordManager != null ? recordManager.getPlayDurationMs() : 0L;
	}

	@Override
	public int getPlayStatus() {
		return recordManager != null ? recordManager.getPlayStatus() : 0;
	}

	@Override
	public int getRecordStatus() {
		return recordManager != null ? recordManager.getRecordStatus() : 0;
	}

    @Override
    public boolean isDisplayReleased() {
        // Reflects the last releaseDisplay or play-source call that ran on a delegate.
        return stopped;
    }

    @Override
    public void releaseDisplay() {
        synchronized (lock) {
            if (recordManager != null) {
                // The flag is set before the delegate call, so it is already true even if the
                // delegate's releaseDisplay throws.
                stopped = true;
                recordManager.releaseDisplay();
            }
        }
    }

	@Override
	public int[] getVideoSize() {
		// The fallback is a fresh two-element array holding {0, 0}, so callers that index [0] and
		// [1] do not fail when the library is missing.
		return recordManager != null ? recordManager.getVideoSize() : new int[2];
	}

	@Override
	public void setHeadsetMode(int headsetMode) {
		if (recordManager != null) {
			recordManager.setHeadsetMode(headsetMode);
		}
	}

	@Override
	public RecordEffectWrapper getRecordEffectWrapper() {
		// The effect and camera wrappers are null without a delegate, as getMVController is.
		return recordManager != null ? recordManager.getRecordEffectWrapper() : null;
	}

	@Override
	public RecordCameraWrapper getRecordCameraWrapper() {
		return recordManager != null ? recordManager.getRecordCameraWrapper() : null;
	}
}
