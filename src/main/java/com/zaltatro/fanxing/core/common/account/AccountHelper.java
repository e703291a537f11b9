package com.zaltatro.fanxing.core.common.account;

/**
 * LoginManager under the name some screens check the login with.
 */
public class AccountHelper extends com.zaltatro.fanxing.core.common.login.LoginManager {
}
