/*
 * A plain holder of one status number with no logic of its own.
 */
package com.zaltatro.fanxing.core.hotfix.event;

/**
 * Posted when a patch changes state; a status above 1 asks the user to restart.
 */
public class HotfixEvent {
    public int status;

    public HotfixEvent(int status) {
        this.status = status;
    }
}
