/*
 * Runs PreviewRender.processImageData on this handler's looper thread for each message whose what
 * is 100, the value of PreviewRender.MESSAGE_PROCESS_IMAGE; every other message code is ignored.
 */
package com.zaltatro.shortvideo.media.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PreviewProcessHandler extends Handler {
    final PreviewRender mRender;

    PreviewProcessHandler(PreviewRender previewrender, Looper looper) {
        super(looper);
        mRender = previewrender;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 100) {
            mRender.processImageData();
        }
    }
}
