/*
 * An immutable event that carries only an integer type code in what.
 */
package com.zaltatro.shortvideo.common.event;

/**
 * 通用事件，what 表示事件类型。
 */
public class NormalEvent {
    public final int what;

    public NormalEvent(int what) {
        this.what = what;
    }
}
