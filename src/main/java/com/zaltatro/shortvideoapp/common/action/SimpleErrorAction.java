/*
 * Rx error handler that writes the throwable's text to the app log and lets the stream end there.
 */
package com.zaltatro.shortvideoapp.common.action;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import rx.functions.Action1;

/**
 * The error handler of an Rx subscription that only logs the error; subclasses add their own
 * handling.
 */
public class SimpleErrorAction implements Action1<Throwable> {

    @Override
    public void call(Throwable throwable) {
        // Only the text of the throwable is logged, not its stack trace. A null throwable logs
        // "null".
        FxLogger.log("SimpleErrorAction", String.valueOf(throwable));
    }
}
