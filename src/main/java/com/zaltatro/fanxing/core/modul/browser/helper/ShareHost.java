/*
 * Supplies a share helper with its activity, web view, fallback image url and message channel.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebView;

public interface ShareHost {
    Activity getHostActivity();

    String getDefaultImageUrl();

    WebView getWebView();

    void sendMessage(Message message);
}
