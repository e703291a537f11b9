/*
 * libGDX input processor that consumes only the back key and lets everything else pass by
 * returning false. The listener is held weakly, so once the page holding it is collected, back
 * presses are still consumed but nothing is called.
 */
package com.zaltatro.gdxanim.core.shortvideo;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.lang.ref.WeakReference;

/**
 * libGDX 输入处理：只处理返回键并转给监听者；弱引用监听者，不让输入系统持有页面。
 */
public class WeakInputProcessor implements InputProcessor {

    public interface KeyEventLisenter {
        void onKeyBackDown();
    }

    private final WeakReference<KeyEventLisenter> listenerRef;

    public WeakInputProcessor(KeyEventLisenter listener) {
        listenerRef = new WeakReference<KeyEventLisenter>(listener);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Other keys return false, so later processors, for example in a multiplexer, can handle
        // them.
        if (keycode != Input.Keys.BACK) {
            return false;
        }
        KeyEventLisenter listener = listenerRef.get();
        if (listener != null) {
            listener.onKeyBackDown();
        }
        // Returns true even when the listener is gone, so back key-down events always stop here.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
