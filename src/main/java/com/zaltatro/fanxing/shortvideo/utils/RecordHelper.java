package com.zaltatro.fanxing.shortvideo.utils;

/**
 * Helper a record sub-function may hold while recording; release frees what it holds.
 */
public class RecordHelper {

    private Runnable onRelease;

    public RecordHelper(Runnable onRelease) {
        this.onRelease = onRelease;
    }

    public void release() {
        if (onRelease != null) {
            onRelease.run();
            onRelease = null;
        }
    }
}
