/*
 * Stand-in for the QQ open SDK's token (com.tencent.connect.auth); see com.tencent.tauth.Tencent.
 * No sign-in ever succeeds here, so the token holds the app id alone.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
