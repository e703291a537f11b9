package com.zaltatro.fanxing.shortvideo.async;

/**
 * Decides whether a queued load should still run its supplier.
 */
public interface Validator {
    boolean isValid();
}
