/*
 * Adds nothing to QqShareHelper except a static flag shared by all users and a listener type that
 * only renames QqLoginListener.
 */
package com.zaltatro.fanxing.auth.thirdparty;

import com.zaltatro.fanxing.share.QqShareHelper;

/**
 * QQ sign-in for web pages: QqShareHelper's login under the name the page controller uses.
 * loginInProgress marks a sign-in started from a page.
 */
public class QqLoginSdk extends QqShareHelper {
    public static boolean loginInProgress;

    public interface LoginListener extends QqShareHelper.QqLoginListener {
    }
}
