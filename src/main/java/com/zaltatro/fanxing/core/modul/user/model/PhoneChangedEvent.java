/*
 * Holds one public, mutable phone string, passed through from the constructor without checks.
 */
package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event carrying the phone number the user has just bound.
 */
public class PhoneChangedEvent {
    public String phone;

    public PhoneChangedEvent(String phone) {
        this.phone = phone;
    }
}
