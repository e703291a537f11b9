/*
 * Carries an int code, such as one of the TYPE_ constants, with an optional payload; the
 * one-argument constructor leaves obj null.
 */
package com.zaltatro.fanxing.core.modul.photo.event;

public class Message2 {
    public static final int TYPE_PHOTO_DELETED = 0x101;;
    public static final int TYPE_PHOTO_ADDED = 0x102;
    public static final int TYPE_COMMENT_COUNT = 0x103;

    public int what;
    public Object obj;

    public Message2(int what) {
        this(what, null);
    }

    public Message2(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
