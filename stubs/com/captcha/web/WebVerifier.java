/*
 * Stand-in for the web captcha SDK (com.captcha.web), which no registry serves. It hosts the
 * captcha script named by jsUrl in a WebView and hands the page's answers (through a JavaScript
 * bridge named "verifier") and load errors to the Callback.
 */
package com.captcha.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebVerifier {

    private static WebVerifier instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String options = "";
    private WebView webView;

    public static synchronized WebVerifier getInstance() {
        if (instance == null) {
            instance = new WebVerifier();
        }
        return instance;
    }

    /** Height in dp of the captcha page for a given width in dp: a 2:1 box plus the padding. */
    public static float calcHeight(int widthDp, int paddingDp) {
        return widthDp / 2f + 2 * paddingDp;
    }

    public void setOptions(String options) {
        this.options = options == null ? "" : options;
    }

    public String buildHtml(String jsUrl) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<div id=\"captcha\"></div>"
                + "<script>window.captchaOptions={" + options + "};</script>"
                + "<script src=\"" + jsUrl + "\"></script></body></html>";
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView load(Context context, String jsUrl, final Callback callback) {
        release();
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(callback), "verifier");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() || request.getUrl().toString().endsWith(".js")) {
                    callback.onError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }
        });
        webView.loadDataWithBaseURL(null, buildHtml(jsUrl), "text/html", "UTF-8", null);
        return webView;
    }

    public void release() {
        if (webView != null) {
            webView.removeJavascriptInterface("verifier");
            webView.destroy();
            webView = null;
        }
    }

    /** Receives the captcha page's answers and hands them to the Callback on the main thread. */
    private class Bridge {
        private final Callback callback;

        Bridge(Callback callback) {
            this.callback = callback;
        }

        @JavascriptInterface
        public void onSuccess(final String url, final String extra) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(url, extra);
                }
            });
        }

        @JavascriptInterface
        public void onReload() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReload();
                }
            });
        }

        @JavascriptInterface
        public void onError(final int code, final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, msg);
                }
            });
        }

        @JavascriptInterface
        public void onSizeChanged(final float w, final float h) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSizeChanged(w, h);
                }
            });
        }
    }

    public interface Callback {
        void onSuccess(String url, String extra);

        void onReload();

        void onError(int code, String msg);

        void onSizeChanged(float w, float h);
    }
}
