/*
 * Answers login questions by forwarding to LoginSession: the three id getters all return the same
 * user id, and the two token getters return the same token. The two phone-binding values are plain
 * static fields that start at -1 and change only through their setters. They therefore reset with
 * the process and are not tied to LoginSession.
 */
package com.zaltatro.fanxing.core.common.login;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;

/**
 * The logged-in account as the short-video screens ask for it: LoginSession's user, plus the
 * phone-binding state the login screens keep after asking the server.
 */
public class LoginManager {
    private static int bindPhoneStatus = -1;
    /**
     * Kept apart from bindPhoneStatus: setting one never changes the other, and both start as -1.
     */
    private static int bindPhoneState = -1;

    public static boolean isLogin() {
        return LoginSession.isLoggedIn();
    }

    public static boolean isLoggedIn() {
        return LoginSession.isLoggedIn();
    }

    public static long getUserId() {
        return LoginSession.getUserId();
    }

    public static long getKugouId() {
        return LoginSession.getUserId();
    }

    public static long getAccountId() {
        return LoginSession.getUserId();
    }

    public static String getToken() {
        return LoginSession.getToken();
    }

    public static String getAccountToken() {
        return LoginSession.getToken();
    }

    public static LoginUserInfo getUserInfo() {
        return LoginSession.getUserInfo();
    }

    /**
     * 1 bound, 0 not bound, -1 not known yet.
     */
    public static int getBindPhoneStatus() {
        return bindPhoneStatus;
    }

    public static void setBindPhoneStatus(int status) {
        bindPhoneStatus = status;
    }

    public static int getBindPhoneState() {
        return bindPhoneState;
    }

    public static void setBindPhoneState(int state) {
        bindPhoneState = state;
    }
}
