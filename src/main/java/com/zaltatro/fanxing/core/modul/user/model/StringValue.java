/*
 * Wraps one public, mutable string, with no checks on the value.
 */
package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event carrying one message string.
 */
public class StringValue {
    public String value;

    public StringValue(String value) {
        this.value = value;
    }
}
