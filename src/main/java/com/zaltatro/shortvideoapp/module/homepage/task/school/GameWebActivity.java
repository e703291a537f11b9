/*
 * Hosts an H5 game in a WebView: onRetry builds the game URL from intent extras, a debug
 * preference and the login session, then loads it, while the WebViewClient switches the page
 * between loading, content and error states. Login details are sent into the page through
 * callMobileToJs(1001, …) on every resume and whenever the page asks through the GameInterface
 * bridge, but only while the current URL has the game URL's scheme and host. The bridge also lets
 * the page close the activity and read the status bar height.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.NetErrorActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class GameWebActivity extends NetErrorActivity {

    private WebView webView;
    /**
     * Set by onRetry before loading; isGamePage compares the current URL against it.
     */
    private String gameUrl;

    private boolean isGamePage() {
        String current = webView.getUrl();
        if (gameUrl == null || current == null) {
            return false;
        }
        Uri expected = Uri.parse(gameUrl);
        Uri actual = Uri.parse(current);
        return expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
                && TextUtils.equals(expected.getScheme(), actual.getScheme());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        StatusBarUtils.applyStatusBar(this);
        webView = findViewById(R.id.content);

        webView.addJavascriptInterface(new GameInterface(), "GameInterface");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            // Reset at every page start, so an earlier failure does not keep showContent from
            // running.
            private boolean loadFailed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadFailed) {
                    showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                reportNetworkError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                reportNetworkError();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                reportNetworkError();
            }

            // Errors switch to the error state only when the device has no network; otherwise they
            // are ignored and the finished page is shown.
            private void reportNetworkError() {
                if (!NetworkUtil.isNetworkAvailable(GameWebActivity.this)) {
                    loadFailed = true;
                    showError("无可用网络，请检查后再试");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Returning false lets the WebView load every navigation itself.
                return false;
            }
        });
        // The first load uses the same path as a retry from the error screen.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the activity, so login details reach the page after the user
        // comes back from the login screen.
        if (LoginSession.isLoggedIn() && isGamePage()) {
            String loginInfo = buildLoginJson();
            webView.loadUrl("javascript:callMobileToJs(1001," + loginInfo + ")");
        }
    }

    /**
     * Builds {"token": …, "kugou_id": …} from the session, and returns "{}" if building it throws.
     */
    public String buildLoginJson() {
        try {
            JSONObject result = new JSONObject();
            result.put("token", LoginSession.getToken());
            result.put("kugou_id", LoginSession.getUserId());
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    @Override
    protected void onRetry() {
        // finish_state 3 gives isHasLearned=1 and any other value 0; a missing poet_id sends 0.
        boolean isFinish = getIntent().getIntExtra("finish_state", 0) == 3;
        int poemId = getIntent().getIntExtra("poet_id", 0);
        // The debug preference picks the test game URL instead of the release one.
        boolean debug = (boolean) PrefsUtils.get(AppManager.getApplication(), "DEBUG_INSTANCE", false);
        String url = "";
        if (debug) {
            url = "http://test-games.example/dfc4a260-2325-11eb-b63e-b5551d784bc1/index.html?poetry_id=";
        } else {
            url = "https://games.example/vo-activity/9694d1f0-3eaa-11eb-b63e-b5551d784bc1/index.html?poetry_id=";
        }
        url = url + poemId;
        url = url + "&isHasLearned=" + (isFinish ? 1 : 0);

        //增加登录态
        if (LoginSession.isLoggedIn()) {
            // Token and user id are appended without URL encoding.
            url = url + "&token=" + LoginSession.getToken() + "&kugou_id=" + LoginSession.getUserId();
        }
        gameUrl = url;
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    public class GameInterface implements BaseEntity, Serializable {

        @JavascriptInterface
        public void terminateGame() {
            finish();
        }

        @JavascriptInterface
        public void getLoginInfo() {
            // Bridge methods are called on a background thread, so the WebView calls are posted to
            // its own thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (LoginSession.isLoggedIn()) {
                        if (isGamePage()) {
                            String loginInfo = buildLoginJson();
                            webView.loadUrl("javascript:callMobileToJs(1001, " + loginInfo + " )");
                        }
                    } else {
                        // Logged-out users are sent to login, and onResume pushes the details once
                        // they return logged in.
                        PageNavigator.openLogin(GameWebActivity.this);
                    }
                }
            });
        }

        /**
         * h5游戏异形屏头部适配
         *
         * @return 头部高度
         */
        @JavascriptInterface
        public int getLiuHaiTopSize() {
            // Gives the page the status bar height so it can lay out its header below a notch.
            return DeviceUtils.getStatusBarHeightFromWindow(getActivity());
        }
    }
}
