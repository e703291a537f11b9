/*
 * Bridges the gesture classes to a zoom owner through ZoomCallback, using a normalized zoom from 0
 * to 1.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesture;

public class ZoomController {

    private ZoomCallback zoomCallback;

    public interface ZoomCallback {

        void setZoom(float zoomValue, boolean isIncrease);

        float getZoom();
    }

    public ZoomController(ZoomCallback zoomCallback){
        this.zoomCallback = zoomCallback;
    }

    /**
     * Clamps before forwarding, so 1.3 becomes 1 and -0.2 becomes 0. Without a callback the call
     * does nothing, and getZoom returns 0.
     */
    public void setZoom(float zoomValue, boolean isIncrease) {
        if (zoomCallback != null) {
            zoomCallback.setZoom(clamp(zoomValue), isIncrease);
        }
    }

    public float getZoom() {
        if (zoomCallback != null) {
            return zoomCallback.getZoom();
        } else {
            return 0;
        }
    }

    public static float clamp(float zoomValue) {
        return Math.min(Math.max(zoomValue, 0), 1);
    }

}
