/*
 * Single-int event; AbsFragment forwards its code to dispatchPosition.
 */
package com.zaltatro.shortvideo.common.event;

/**
 * 用来传 int值
 *
 */
public class IntEvent {

    public final int code;

    public IntEvent(int code) {
        this.code = code;
    }
}
