/*
 * Changes camera zoom by a long press followed by a vertical drag. The long press records the
 * start Y and the controller's zoom and locks output. Each scroll maps upward travel from that
 * point to 0–1 and writes it to the ZoomController once it has reached the starting zoom. Up or
 * cancel ends the gesture, and the ScrollZoomListener gets start, zoom and end callbacks whether
 * or not output is locked.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.lang.reflect.Field;

/**
 * @ClassName CameraScrollGesture
 * @Description camera zoom 通过 长按后上下滑动获得。
 */
public class CameraScrollGesture extends GestureTouchHandler {

    //----------------------------------------- fields

    /**
     * 当手指位于这个位置时可以计算出 zoom 百分比，超出这个位置 zoom 百分比不变(1.0)。
     */
    private float maxDistance = 1f;
    private float currentY = 0;// 当前手指的 Y 坐标
    /**
     * Set by onLongPress and cleared on every up or cancel; scrolls are ignored while it is false.
     */
    private boolean isLongPressed = false;
    private ScrollZoomListener zoomListener;
    private boolean scrollLocked = false;
    private float startZoomValue = 0;
    private ZoomController zoomController;

    public interface ScrollZoomListener {

        void onZoomStart();

        void onZoom();

        void onZoomEnd();
    }

    //----------------------------------------- public method

    public CameraScrollGesture(Context context) {
        super(context);

        new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        return super.onScale(detector);
                    }
                });


        // 上下滑动 处理
        setGestureListener(gestureDetectorListener);
    }

    /**
     * 事件触发的事件分发，这里包一层的目的是对 MotionEvent.ACTION_UP MotionEvent.ACTION_CANCEL 进行拦截
     */
    @Override
    protected boolean handleTouchEvent(MotionEvent event) {

        // Runs before the detector sees the event, so onZoomEnd fires before the GestureDetector
        // handles the up.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isLongPressed) {
                    endZoom();
                }
                isLongPressed = false;
                break;
        }
        return super.handleTouchEvent(event);
    }

    // ----------------------------------------- public method

    /**
     * 设置最大可滑动距离。 (当手指位于这个位置时可以计算出 zoom 百分比，超出这个位置 zoom 百分比不变(1.0))
     */
    public void setMaxDistance(int maxdDstance) {
        // The value is the raw-pixel travel from the long-press point that, after the offsets,
        // maps to zoom 1.
        if (maxdDstance <= 0) {
            throw new RuntimeException("maxDistance 不能为小于或等于0的数");
        }
        this.maxDistance = maxdDstance;
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    //----------------------------------------- private method

    /**
     * 开始缩放相机 zoom
     */
    private void beginScroll() {
        if (zoomListener != null) {
            zoomListener.onZoomStart();
        }
        if (zoomController != null) {
            // Without a controller, startZoomValue keeps its previous value, which is 0 on first
            // use.
            startZoomValue = zoomController.getZoom();
        }
        scrollLocked = true;
    }

    /**
     * 缩放相机中
     */
    private void dispatchZoom(float zoomValue, boolean isIncrease) {
        FxLogger.debug("CameraScrollGestureDetectorMonitor", " onZoom "
            + " zoomValue = " + zoomValue + "  isIncrease =" + isIncrease);

        // onZoom still reaches the listener while output is locked.
        if (!scrollLocked && zoomController != null) {
            zoomController.setZoom(zoomValue, isIncrease);
        }

        if (zoomListener != null) {
            zoomListener.onZoom();
        }
    }


    /**
     * 结束缩放相机 zoom
     */
    private void endZoom() {
        FxLogger.debug("CameraScrollGestureDetectorMonitor", " onZoomEnd");
        if (zoomListener != null) {
            zoomListener.onZoomEnd();
        }
    }

    public void setZoomListener(ScrollZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    //----------------------------------------- interface implements

    private final GestureDetector.SimpleOnGestureListener gestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {

        private float startY = 0;

        // Converted once per listener. bottomOffset is travel needed before zoom rises above 0,
        // and topOffset shortens the travel needed to reach 1.
        private float topOffset = DeviceUtils.dpToPx(AppManager.getApplication(), 80);
        private float bottomOffset = DeviceUtils.dpToPx(AppManager.getApplication(), 40);

        @Override
        public void onLongPress(MotionEvent e) {
            // 长按时手指的 Y 坐标
            startY = e.getRawY();
            FxLogger.debug("CameraScrollGestureDetectorMonitor", " onLongPress " + e.getRawY());
            isLongPressed = true;
            beginScroll();

            // 重置 mInLongPress，使长按后仍能收到 onScroll
            try {
                // A reflection failure is only printed; the long press and the lock still take
                // effect.
                Field longPressInner = GestureDetector.class.getDeclaredField("mInLongPress");
                longPressInner.setAccessible(true);
                longPressInner.setBoolean(getTouchHandler(), false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            super.onLongPress(e);
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isLongPressed) {
                return false;
            }

            // 当前手指的 Y 坐标
            currentY = e2.getRawY();
            FxLogger.debug("CameraScrollGestureDetectorMonitor", " onScroll " + "getRawY="
                + currentY);

            // 手指越往上滑动 Y 坐标值越小，startY - currentY 为正值
            float value = (startY - currentY) - bottomOffset;
            // Example: maxDistance 1000 px with topOffset 240 px and bottomOffset 120 px (density
            // 3) gives dis 760. Dragging up 500 px gives value 380 and zoom 0.5; dragging up 100
            // px gives -20, clamped to 0.
            float dis = maxDistance - topOffset;
            // GestureDetector reports distanceY as previous minus current Y, so it is positive
            // while the finger moves up.
            boolean isIncrease = distanceY > 0;

            float zoomValue = ZoomController.clamp(value / dis);

            // zoom 达到开始时的值后才解除锁定
            if (startZoomValue <= zoomValue) {
                // Example: a starting zoom of 0.3 and a computed 0.1 keep the lock, so the camera
                // does not drop. Once the drag reaches 0.3, the lock stays off until the next long
                // press.
                scrollLocked = false;
            }

            dispatchZoom(zoomValue, isIncrease);
            return false;
        }
    };
}
