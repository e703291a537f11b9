package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event telling the account screen that the phone number is no longer bound.
 */
public class PhoneUnboundEvent {
}
