/*
 * Only eventType is set by the constructor. errorCode keeps Java's default of 0 until it is
 * assigned.
 */
package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Posted when the user's refresh state changes; errorCode 0 means no error.
 */
public class UserStateEvent {
    public int eventType;
    public int errorCode;

    public UserStateEvent(int eventType) {
        this.eventType = eventType;
    }
}
