/*
 * Eager singleton that hands out the shared EventListener.NONE, whose callbacks do nothing, so
 * built clients report no per-call events.
 */
package com.zaltatro.common.network;

import okhttp3.EventListener;

/**
 * Supplies the call event hook every built client uses: none.
 */
public class ClientHookProvider {
    private static final ClientHookProvider instance = new ClientHookProvider();
    private final EventListener hook = EventListener.NONE;

    public static ClientHookProvider getInstance() {
        return instance;
    }

    public EventListener getHook() {
        return hook;
    }
}
