package com.zaltatro.fanxing.core.modul.user.util;

/**
 * Checks of a mainland mobile number as typed.
 */
public class PhoneValidator {

    public static boolean checkLength(String text, int length) {
        return text != null && text.trim().length() == length;
    }

    /**
     * 11 digits starting with 1 and a second digit from 3 to 9.
     */
    public static boolean isMobileNumber(String text) {
        return text != null && text.trim().matches("1[3-9]\\d{9}");
    }
}
