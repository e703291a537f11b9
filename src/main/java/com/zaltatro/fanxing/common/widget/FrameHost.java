/*
 * Only a holder for the ListCallback interface; FrameHost itself keeps no state and has no
 * methods.
 */
package com.zaltatro.fanxing.common.widget;

/**
 * Hosts pages shown as frames of a pager.
 */
public class FrameHost {

    /**
     * A list page in a frame: told when its frame is shown and when it is left, and asked whether
     * it is the active one.
     */
    public interface ListCallback {
        void onFrameReady();

        void onFrameStop();

        boolean isActive();
    }
}
