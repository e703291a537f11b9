package com.zaltatro.fanxing.shortvideo.async;

/**
 * Receives a loaded value, or onEmpty when the supplier returned null.
 */
public interface ResultCallback<R> {
    void onResult(R r);

    void onEmpty();
}
