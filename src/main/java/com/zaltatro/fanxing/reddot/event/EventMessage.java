/*
 * Carries the key of a red dot that was just added or removed. It is posted on the default
 * EventBus.
 */
package com.zaltatro.fanxing.reddot.event;

public class EventMessage {
    public String key;

    public EventMessage(String key) {
        this.key = key;
    }
}
