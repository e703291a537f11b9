/*
 * Decides whether an arrived push keeps the notification the system already drew, answering true
 * exactly when SystemUtils.isMIUIOS reports true and false on every other system.
 */
package com.zaltatro.fanxing.core.common.utils;

import com.zaltatro.cx.common.pushmessage.utils.SystemUtils;

/**
 * How an arrived push is shown.
 */
public class PushDisplayUtils {

    /**
     * On MIUI the system draws Xiaomi push notifications itself, so the app keeps that one and
     * shows none of its own; elsewhere the app replaces it with its own notification.
     */
    public static boolean keepSystemNotification() {
        return SystemUtils.isMIUIOS();
    }
}
