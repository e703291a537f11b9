/*
 * One-method callback taking a key code and its KeyEvent, returning a boolean.
 */
package com.zaltatro.shortvideo.common.base;

import android.view.KeyEvent;

/**
 * KeyEvent(实体按键)监听
 * 
 */
public interface KeyEventListener {
    public boolean onKey(int keyCode, KeyEvent event);
}
