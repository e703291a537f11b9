/*
 * Returns obj unchanged, or throws NullPointerException with msg when obj is null.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public final class Preconditions {

    public static <T> T requireNonNull(T obj, String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }
        return obj;
    }

}
