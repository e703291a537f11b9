package com.zaltatro.fanxing.core.common.account;

/**
 * LoginManager for the screens that import it from this package.
 */
public class LoginManager extends com.zaltatro.fanxing.core.common.login.LoginManager {
}
