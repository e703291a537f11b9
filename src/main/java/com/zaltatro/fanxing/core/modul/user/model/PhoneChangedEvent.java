package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event carrying the phone number the user has just bound, as label.
 */
public class PhoneChangedEvent {
    public String label;

    public PhoneChangedEvent(String label) {
        this.label = label;
    }
}
