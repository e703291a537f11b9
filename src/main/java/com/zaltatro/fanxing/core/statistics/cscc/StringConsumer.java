/*
 * A one-method callback that receives a single string.
 */
package com.zaltatro.fanxing.core.statistics.cscc;

/**
 * Receives a string, such as the device id a report was sent under.
 */
public interface StringConsumer {
    void accept(String value);
}
