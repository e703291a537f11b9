/*
 * Stand-in for the OPPO/heytap push SDK (com.heytap.mcssdk), which no registry serves. There is
 * no heytap push service here: isSupportPush checks for the service app on the device, register
 * answers the callback with a "not available" code, and no message is delivered.
 */
package com.heytap.mcssdk.callback;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public class PushAdapter {
    public void onRegister(int code, String registerId) {
    }

    public void onUnRegister(int code) {
    }

    public void onSetTags(int code, List<SubscribeResult> list) {
    }

    public void onUnsetTags(int code, List<SubscribeResult> list) {
    }

    public void onGetTags(int code, List<SubscribeResult> list) {
    }

    public void onSetAliases(int code, List<SubscribeResult> list) {
    }

    public void onUnsetAliases(int code, List<SubscribeResult> list) {
    }

    public void onGetAliases(int code, List<SubscribeResult> list) {
    }

    public void onSetUserAccounts(int code, List<SubscribeResult> list) {
    }

    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {
    }

    public void onGetUserAccounts(int code, List<SubscribeResult> list) {
    }

    public void onGetPushStatus(int code, int status) {
    }

    public void onGetNotificationStatus(int code, int status) {
    }

    public void onSetPushTime(int code, String time) {
    }
}
