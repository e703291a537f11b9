package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Event carrying the phone number the user has just bound, as label.
 */
public class ChoiceItem {
    public String label;

    public ChoiceItem(String label) {
        this.label = label;
    }
}
