package com.zaltatro.fanxing.modul.keyboard.widget;

/**
 * Keys pressed on the in-app number pad.
 */
public interface KeyboardListener {

    void onKeyClick(String keyValue);

    void onDeleteKey();
}
