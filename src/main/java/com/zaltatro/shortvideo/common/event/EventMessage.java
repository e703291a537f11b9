/*
 * Event payload with a what code and an arbitrary object; AbsFragment acts only on MSG_FIRST,
 * MSG_SECOND and MSG_FOURTH.
 */
package com.zaltatro.shortvideo.common.event;

/**
 * 事件对象，传递message用
 *
 */
public class EventMessage {
    public static final int MSG_FIRST = 0x0101;
    public static final int MSG_SECOND = 0x0102;
    public static final int MSG_THIRD = 0x0103;
    public static final int MSG_FOURTH = 0x0104;
    public static final int MSG_FIFTH = 0x0105;

    public int what;
    public Object obj;

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
