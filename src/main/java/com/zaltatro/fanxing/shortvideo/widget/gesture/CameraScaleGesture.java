/*
 * Turns two-finger pinches into a camera zoom level. A Matrix holds the scale, kept between
 * minScale and 4. Pinch start rebuilds it from the ZoomController's 0–1 value, each pinch step
 * multiplies it by the detector's factor, and the scale is mapped back to 0–1 and pushed to the
 * controller. An optional extra listener gets each callback after this class's own handling.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * @ClassName CameraScaleGesture
 * @Description 处理 双指捏合/展开 手势。
 */
public class CameraScaleGesture extends ScaleTouchHandler {

    //----------------------------------------- fields

    private float minScale = 1.0f;
    private Matrix scaleMatrix = new Matrix();
    private float[] matrixValues = new float[9];
    private ZoomController zoomController;
    private ScaleGestureDetector.OnScaleGestureListener extraScaleListener;


    //----------------------------------------- public method

    public CameraScaleGesture(Context context) {
        super(context);
        // scaleDetectorListener is already assigned here, because field initializers run after
        // super(context) and before this line.
        setScaleListener(scaleDetectorListener);
    }

    public float getZoom() {
        scaleMatrix.getValues(matrixValues);
        return matrixValues[0];
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    public void setExtraScaleListener(ScaleGestureDetector.OnScaleGestureListener extraScaleListener) {
        this.extraScaleListener = extraScaleListener;
    }

    //----------------------------------------- interface implements

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleDetectorListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // Example: a controller zoom of 0.5 maps to scale 0.5 * (4 - 1) + 1 = 2.5, so a pinch
        // resumes from a zoom set elsewhere. Without a controller the matrix keeps its last scale.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (zoomController != null) {
                float zoom = zoomController.getZoom();
                float scale = toScale(zoom);
                FxLog.debug("CameraScaleGesture", " onScaleBegin scale =" + scale + " zoom = "
                    + zoom);
                scaleMatrix.reset();
                // centerY is half the display width and centerX half the height, so the pivot
                // passed as (x, y) is the screen centre.
                scaleMatrix.postScale(scale, scale, centerY, centerX);
            }

            if (extraScaleListener != null) {
                extraScaleListener.onScaleBegin(detector);
            }

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (extraScaleListener != null) {
                extraScaleListener.onScaleEnd(detector);
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom sent to the controller is computed from the scale before this event's
            // factor is applied.
            float scale = getZoom();
            float scaleFactor = detector.getScaleFactor();
            boolean isScaleUp = scaleFactor > 1;

            // 缩放比例变化 映射到 0-1
            float zoomValue = toZoomValue(scale, isScaleUp);

            // 控制缩放上下限制
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }

            // Example: scale 3.8 with factor 1.1 would give 4.18, so the factor becomes 4 / 3.8 ≈
            // 1.053 and the scale lands on 4.
            if (scale * scaleFactor > 4) {
                scaleFactor = 4 / scale;
            }

            FxLog.debug("CameraScaleGesture", " scale =" + scale + " scaleFactor = "
                + scaleFactor + " zoomValue= " + zoomValue);

            // 设置缩放中心点 centerY centerX
            scaleMatrix.postScale(scaleFactor, scaleFactor, centerY, centerX);

            if (extraScaleListener != null) {
                extraScaleListener.onScale(detector);
            }
            return true;
        }

        // Also pushes the result to the controller. Example: scale 2.5 gives (2.5 - 1) / 3 = 0.5.
        private float toZoomValue(float scale, boolean scaleUp) {
            float min = minScale;
            float max = 4;
            float zoomValue = ZoomController.clamp((scale - min) / (max - min));

            if (zoomController != null) {
                zoomController.setZoom(zoomValue, scaleUp);
            }
            return zoomValue;
        }

        private float toScale(float zoomValue) {
            float min = minScale;
            float max = 4;
            return zoomValue * (max - min) + min;
        }
    };

    /**
     * context is set by the superclass constructor before these initializers run.
     */
    private final int centerX = DeviceUtils.getDisplayHeight(context) / 2;
    private final int centerY = DeviceUtils.getDisplayWidth(context) / 2;
}
