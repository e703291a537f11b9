/*
 * Asks the account service whether a username, phone number or email is already registered, and
 * reports the answer through AccountCheckCallback. checkAccount first checks its input and the
 * network on the calling thread. It then builds the signed request there and hands the POST to the
 * shared sCacheExecutor. AccountCheckResponseHandler turns the parsed reply into onResult or
 * onError and posts either to sUiHandler. Input failures and the no-network case skip sUiHandler
 * and call the callback directly on the caller's thread before returning.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class AccountCheckProtocol extends SignedProtocol {

    public interface AccountCheckCallback {
        /** false未注册、true已注册 */
        void onResult(boolean isReg);

        /** Fail */
        void onError(String msg);

        void onNoNetwork();
    }

    public AccountCheckProtocol(Context context) {
        super(context);
    }

    private Context appContext = AppManager.getApplication();

    /**
     * 检测帐号是否存在
     *
     * @param username 用户名
     * @param type     类型：1 用户名; 2 手机; 3 邮箱
     * @param callback
     */
    public void checkAccount(String username, int type, AccountCheckCallback callback) {
        // Each early exit reports at most once and stops, and a null callback makes the rejection
        // silent. These calls run synchronously on the caller's thread, not through sUiHandler.
        if (TextUtils.isEmpty(username)) {
            if (callback != null) {
                callback.onError("用户名为空");
            }
            return;
        }

        // Only 1, 2 and 3 pass. For example, type 0 or 4 is reported with the fixed hint text and
        // no request is sent.
        if (type < 1 || type > 3) {
            if (callback != null) {
                callback.onError("类型：1 用户名; 2 手机; 3 邮箱");
            }
            return;
        }

        // fastCb is true here, so a missing network fires onNoNetwork at once on this thread and
        // the method returns.
        if (!checkNetworkAndNotify(callback, true)) {
            return;
        }

        // The entity is built and signed before the task is queued, so the background thread only
        // sends it.
        final HttpEntity entity = buildCheckParams(username, type);
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.post(null, "http://userinfo.user.example/check", entity, "application/json", new AccountCheckResponseHandler(callback));
            }
        });
    }

    /**
     * 构造账号检查请求参数
     */
    private HttpEntity buildCheckParams(String username, int type) {
        // All three fields go in the line parameters, and the block part is passed to
        // buildSignedEntity as null.
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("username", username);
        lineParams.put("type", type);
        lineParams.put("return_type", "1");

        return buildSignedEntity(lineParams, null);
    }

    /**
     * 检查网络状态，没有可用网络会执行无网络的回调
     *
     * @return true网络状态OK
     */
    private static boolean checkNetworkAndNotify(final AccountCheckCallback callback, boolean fastCb) {
        // When fastCb is true, onNoNetwork runs synchronously on the calling thread; otherwise it
        // is posted to sUiHandler. Either way, false tells the caller to stop.
        if (!AppManager.isNetworkAvailable()) {
            if (callback != null) {
                Runnable each = new Runnable() {
                    @Override
                    public void run() {
                        callback.onNoNetwork();
                    }
                };
                if (fastCb) {
                    each.run();
                } else {
                    postToUi(each);
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private static void postToUi(Runnable runnable) {
        sUiHandler.post(runnable);
    }

    /**
     * 账号检查返回结果Handler
     */
    static class AccountCheckResponseHandler extends ApiResponseHandler {

        private AccountCheckCallback callback;

        AccountCheckResponseHandler(AccountCheckCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            // optInt yields 0 when isreg is missing or not numeric, so only an exact 1 reports
            // registered. For example, 0 or 2 both give false.
            int isReg = data.optInt("isreg");
            if (callback != null) {
                final boolean isReged = isReg == 1;
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(isReged);
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer errorCode, final String errorMessage) {
            if (callback != null) {
                // An empty or null server message is replaced with a fixed fallback text, so
                // onError never receives an empty string from this path.
                final String text = TextUtils.isEmpty(errorMessage) ? "该手机号码不可用" : errorMessage;
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(text);
                    }
                });
            }
        }

    }
}
