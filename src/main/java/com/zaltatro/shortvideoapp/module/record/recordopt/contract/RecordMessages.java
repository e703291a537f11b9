/*
 * Pairs a message handler with its listener. The handler is a FrameView that receives a listener
 * of type T and processes Android Message objects; MessageListener adds nothing beyond restorable
 * state.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import android.os.Message;

import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;

public interface RecordMessages {

    public static interface MessageHandler<T extends MessageListener> extends FrameView<T> {
        void handle(Message message);
    }

    public static interface MessageListener extends StateRestorable {
    }
}
