/*
 * Holder class only: it nests the listener interface, which adds view setup, refresh, reset and
 * preview-scene callbacks on top of the recording-state listener it extends, and it has no state
 * or logic of its own.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.view.View;

/**
 * What a multi-show item holder is told while its page records and previews.
 */
public class RecordStateContract {

    /**
     * A holder that also follows the recording state (pausePlay/startPlay through
     * RecordStateListener.StateDispatcher) and the preview scene of its page.
     */
    public interface RecordStateListener extends com.zaltatro.fanxing.shortvideo.controller.impl.multishow.b.RecordStateListener {
        void initView(View view);

        void refresh();

        void onReset();

        void onPreviewSceneChanged(int fromVideoPreviewScene);
    }
}
