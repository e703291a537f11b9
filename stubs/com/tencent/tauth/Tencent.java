/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. QQ is not present on
 * this host: every share and sign-in request reports through the listener that QQ is not available.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Error code reported when the QQ app is not there. */
    public static final int ERROR_QQ_NOT_AVAILABLE = -1;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    /**
     * Reports failure to the listener before returning; the SDK's login opens QQ and answers
     * later, through handleResultData.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener);
        return ERROR_QQ_NOT_AVAILABLE;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** No request ever reaches QQ, so there is never a result to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void releaseResource() {
    }

    static void notAvailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ is not installed", null));
        }
    }
}
