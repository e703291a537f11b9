/*
 * Plain event holding two public, mutable fields, both set together by the constructor.
 */
package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event carrying an edited profile field: code tells which field, text its new value.
 */
public class IdTextItem {
    public int code;
    public String text;

    public IdTextItem(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
