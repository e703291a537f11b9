package com.zaltatro.fanxing.shortvideo.async;

/**
 * A piece of background work for AsyncLoader: run() gives the result, null meaning empty.
 */
public abstract class AsyncJob<T> implements Supplier<T> {

    public abstract T run();

    @Override
    public T get() {
        return run();
    }
}
