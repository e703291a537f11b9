/*
 * Runs QQ or WeChat login from a hosted web page and passes the result back to the page. It does
 * this by loading a javascript: URL that calls KgWebMobileCall.getOpenplatInfoStatus with a JSON
 * status. QQ results arrive through the listener given to the SDK, which depends on the host
 * forwarding onActivityResult here. WeChat results arrive as ShareEvent2 on EventBus. This object
 * registers for those events when it first creates the WeChat SDK and unregisters once the host is
 * gone. Each SDK is created once and then reused.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.content.Intent;
import android.view.Gravity;

import com.zaltatro.common.utils.Logger2;
import com.zaltatro.fanxing.auth.thirdparty.QqLoginSdk;
import com.zaltatro.fanxing.auth.thirdparty.WeChatLoginSdk;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.core.sharetask.event.ShareEvent2;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面中的第三方登陆，登陆结果回传给页面。
 */
public class QqLoginController {

    ShareHost host;

    QqLoginSdk qqLogin;

    WeChatLoginSdk thirdPartyLogin;

    public QqLoginController(ShareHost host) {
        this.host = host;
    }

    /**
     * The host activity must forward this call so the QQ SDK can deliver its result. Before the
     * first QQ login it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqLogin != null) {
            qqLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startQqLogin() {

        if (isHostGone()){
            return;
        }
        if (qqLogin == null) {
            qqLogin = new QqLoginSdk();
        }
        // This static flag on the SDK class is set before every login attempt.
        QqLoginSdk.loginInProgress = true;

        // Only success reaches the page, reported as partner 1. Cancel and error send no callback.
        qqLogin.login(host.getHostActivity(), new QqLoginSdk.LoginListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(String accessToken, String openId) {
                Logger2.info("onQQLoginSuccess: " + openId);
                notifyLoginStatus(1, openId, accessToken);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public void startThirdPartyLogin() {

        if (isHostGone()){
            return;
        }
        if (thirdPartyLogin == null) {
            thirdPartyLogin = new WeChatLoginSdk(host.getHostActivity(), false);
            // Registration happens only when the WeChat SDK is first created, so repeated logins
            // do not register again.
            EventBus.getDefault().register(this);
        }
        WeChatLoginSdk.loginInProgress = true;
        thirdPartyLogin.start();
    }

    public void notifyLoginStatus(int partner, String openId, String accessToken) {

        // Without a host or a WebView, the result is dropped.
        if (host == null || host.getWebView() == null) {
            return;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("status", 1);
            JSONObject data = new JSONObject();
            data.put("openid", openId);
            data.put("access_token", accessToken);
            data.put("partner", partner);
            data.put("third_appid", "YOUR_QQ_APP_ID");
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is inlined as the call argument, for example
        // javascript:KgWebMobileCall.getOpenplatInfoStatus({"status":1,"data":{...}}).
        String url = String.format("javascript:KgWebMobileCall.getOpenplatInfoStatus(%s)", json.toString());
        host.getWebView().loadUrl(url);
    }

    public boolean isHostGone(){
        // The host counts as gone when there is no host, no activity, or the activity is
        // finishing.
        return host == null || host.getHostActivity() == null || host.getHostActivity().isFinishing();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShareEvent2 event) {
        if(event == null){
            return;
        }
        if (isHostGone()){
            // The first event after the host is gone unregisters this object, and that event is
            // ignored.
            EventBus.getDefault().unregister(this);
            return;
        }

        // Only type 1 with code 36 is forwarded to the page as partner 2, with extra1 as the
        // openid and extra2 as the token. Type -1 shows the error message, and all other events
        // are ignored.
        if (event.type == 1 && event.code == 36) {
            notifyLoginStatus(2, event.extra1, event.extra2);
        } else if(event.type == -1){
            ToastUtils2.show(host.getHostActivity(), event.errorMessage, Gravity.CENTER);
        }

    }

}
