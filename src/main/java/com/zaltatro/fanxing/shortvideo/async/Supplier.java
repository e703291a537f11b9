package com.zaltatro.fanxing.shortvideo.async;

/**
 * Produces a value on a worker thread; null means no result.
 */
public interface Supplier<T> {
    T get();
}
