package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event with no payload.
 */
public class AppExitEvent {
}
