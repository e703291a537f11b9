/*
 * Drives android.hardware.Camera for recording. open closes any current camera and takes the first
 * camera of the wanted facing. It then sets the nearest preview size and continuous video focus
 * where supported, and sets the display orientation from the screen rotation. It passes the real
 * preview size, the facing and the sensor orientation to the effect wrapper, which also receives
 * every preview frame. startPreview must follow open; it attaches the wrapper's SurfaceTexture and
 * starts the frames. The requested size and facing are remembered, so switchCamera can reopen the
 * camera with the other facing.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The record screen's camera: opens the front (facing 1) or back camera at the preview size
 * nearest the one asked for, feeds its frames to the effect wrapper's texture, and handles
 * switching, focus and zoom.
 */
public class RecordCameraWrapper {
    private static final String TAG = RecordCameraWrapper.class.getSimpleName();
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private final Activity mActivity;
    private final RecordEffectWrapper mEffectWrapper;
    private Camera mCamera;
    /**
     * Front by default. Only open changes it, and it changes even when the open fails later on.
     */
    private int mCameraFacing = FACING_FRONT;
    /**
     * The size last asked for in open, kept for switchCamera.
     */
    private int mWidth;
    private int mHeight;

    public RecordCameraWrapper(Activity activity, RecordEffectWrapper effectWrapper) {
        mActivity = activity;
        mEffectWrapper = effectWrapper;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    public void open(int width, int height, int facing) {
        // Releasing first keeps at most one Camera open. A failed open below leaves mCamera null,
        // and the later calls then return early.
        release();
        mWidth = width;
        mHeight = height;
        mCameraFacing = facing;
        // Maps this class's 0/1 facing to the platform constants; the loop takes the first camera
        // id that matches.
        int wanted = facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            SVLog.e(TAG, "no camera facing " + facing);
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            SVLog.e(TAG, "open camera error:" + e.getMessage());
            mCamera = null;
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The requested size is only a target. nearestSize picks by area, and a null list keeps
        // the camera's default size.
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(displayOrientation(info));
        // Reads the size back from the camera because the requested size may not be available. The
        // effect wrapper needs the real frame size.
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        mEffectWrapper.setPreviewDataSize(previewSize.width, previewSize.height);
        // setCameraID gets this class's 0/1 facing, not the platform camera id.
        mEffectWrapper.setCameraID(facing);
        mEffectWrapper.setOrientation(info.orientation);
        // The data of every preview frame goes to the effect wrapper as a Camera.PreviewCallback.
        mCamera.setPreviewCallback(mEffectWrapper);
    }

    public void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview texture must be set before startPreview. Failures arrive as IOException
            // or RuntimeException and are only logged.
            mCamera.setPreviewTexture(mEffectWrapper.getSurfaceTexture());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            SVLog.e(TAG, "start preview error:" + e.getMessage());
        }
    }

    public void switchCamera() {
        // Reopens with the same requested size and the opposite facing, then restarts the preview.
        // If no camera has that facing, open leaves no camera and startPreview does nothing, but
        // the stored facing has already flipped.
        open(mWidth, mHeight, mCameraFacing == FACING_FRONT ? FACING_BACK : FACING_FRONT);
        startPreview();
    }

    public void release() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches the effect wrapper
            // after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Focuses on the touched point of a viewWidth x viewHeight view.
     */
    public void setCameraFocus(PointF point, int viewWidth, int viewHeight) {
        if (mCamera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // A camera without focus-area support keeps its current mode.
        if (parameters.getMaxNumFocusAreas() <= 0) {
            return;
        }
        // Maps view coordinates to the camera's -1000..1000 area space. For example, a touch at x
        // 270 in a 1080-wide view gives 270 / 1080 * 2000 - 1000 = -500.
        int x = (int) (point.x / viewWidth * 2000 - 1000);
        int y = (int) (point.y / viewHeight * 2000 - 1000);
        // Builds a 200x200 box around the point with each edge clamped. For example, x -950 gives
        // left -1000 and right -850, so boxes at the border shrink.
        Rect rect = new Rect(clamp(x - 100), clamp(y - 100), clamp(x + 100), clamp(y + 100));
        // A single area at the highest weight, 1000.
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
        // Switches to auto focus so that autoFocus runs a one-shot scan on the area. The focus
        // mode is left as auto afterwards.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        try {
            mCamera.setParameters(parameters);
            mCamera.autoFocus(null);
        } catch (RuntimeException e) {
            SVLog.e(TAG, "focus error:" + e.getMessage());
        }
    }

    /**
     * Zooms to progress (0..1) of the camera's range; viewId names the control that asked.
     */
    public void setCameraZoom(int viewId, float progress) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // Progress is clamped to 0..1 and truncated to an integer zoom step. For example, 0.5 with
        // a max of 60 gives 30, and 0.99 with a max of 10 gives 9.
        float clamped = Math.max(0f, Math.min(1f, progress));
        parameters.setZoom((int) (clamped * parameters.getMaxZoom()));
        mCamera.setParameters(parameters);
    }

    /**
     * The zoom as a share (0..1) of the camera's range.
     */
    public float getCameraZoom() {
        if (mCamera == null) {
            return 0f;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // A max zoom of 0 would divide by zero, so that case reads as 0.
        if (!parameters.isZoomSupported() || parameters.getMaxZoom() == 0) {
            return 0f;
        }
        // For example, zoom 30 of max 60 gives 0.5, the inverse of setCameraZoom up to truncation.
        return (float) parameters.getZoom() / parameters.getMaxZoom();
    }

    /**
     * Keeps area coordinates inside the -1000..1000 range that camera areas use.
     */
    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    // Preview sizes are landscape; the one closest in area to width x height wins.
    private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        // Areas are compared as longs so that large products cannot overflow int. For example, a
        // wanted 1280x720 is 921600; a 1280x720 size scores 0 and beats 1920x1080, which scores
        // 1152000.
        long wanted = (long) width * height;
        for (Camera.Size size : sizes) {
            // Only a strictly smaller difference wins, so on a tie the earlier size in the list is
            // kept.
            if (best == null || Math.abs((long) size.width * size.height - wanted)
                    < Math.abs((long) best.width * best.height - wanted)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Front cameras are mirrored, so their sum is negated. For example, a front sensor at 270 on a
     * screen at 0 gives (360 - 270 % 360) % 360 = 90. A back sensor at 90 on a screen at 90 gives
     * (90 - 90 + 360) % 360 = 0.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
