package com.zaltatro.common.utils;

/**
 * Something holding resources until it is released.
 */
public interface Releasable {
    void release();
}
