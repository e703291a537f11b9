/*
 * Sends account login requests by password, by SMS verification code, or through an open platform,
 * as JSON POSTs on sCacheExecutor, and turns each reply into callbacks on the UI handler. The
 * password and verify-code flows keep plain fields in one map and put the time and secrets into an
 * encrypted "p2" value from PlayerCrypto. buildLoginEntity then adds appid, clientver, mid, one
 * time field and a key from buildSignKey. The open-platform flow signs the URL query instead, with
 * an MD5 over the app key, the query pairs and the body. LoginResponseHandler writes nickname, sex
 * and avatar to LoginSession before it decides success from the token and userid.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.player.kugouplayer.PlayerCrypto;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.AsyncExecutors;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginRequest extends SignedProtocol {


    private Context appContext;


    /**
     * LoginResponseHandler calls these methods through AsyncExecutors.sUiHandler, so they run on
     * the UI thread. errorTag comes from the handler's getErrorTag.
     */
    public interface LoginCallback {
        void onSuccess(int userId, String token, String username);

        void onFailure(Integer errorCode, String message, String errorTag);
    }

    /**
     * When the handler receives onErrorWithData, a callback of this type gets the raw response
     * data through onFailureDetailed. A plain LoginCallback gets onFailure with the same code,
     * message and tag.
     */
    public interface LoginCallbackExtended extends LoginCallback {
        void onFailureDetailed(Integer errorCode, String message, String errorTag, String rawData);
    }



    public LoginRequest(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
    }



    /**
     * The entity, including the PlayerCrypto calls, is built on the caller's thread, and only the
     * HTTP post runs on the executor. The captcha pair is sent only when captcha is non-empty, and
     * phone with smsCode only when phone is non-empty.
     */
    public void loginByPassword(String account, String password, String captcha,
                                String captchaToken, String phone, String smsCode,
                                LoginCallback callback) {
        HttpEntity requestEntity = buildPasswordParams(account, password, captcha, captchaToken, phone, smsCode);

        String url = FxConfigManager.getInstance().getString(FxEndpointKeys.loginByPwdV7);

        // If the config value is missing or empty, the fixed v7 endpoint is used.
        postAsync(TextUtils.isEmpty(url) ? "https://login.user.app.example/v7/login_by_pwd" : url, requestEntity, new LoginResponseHandler(callback));
    }



    /**
     * The account is passed through escapeUnicode. The password never goes into the plain params;
     * it appears only inside the encrypted p2 map.
     */
    private HttpEntity buildPasswordParams(String account, String password,
                                           String captcha, String captchaToken,
                                           String phone, String smsCode) {
        Map<String, Object> params = new HashMap();

        params.put("username", escapeUnicode(account));

        // verifykey follows verifycode. When captcha is empty both keys are left out, even if
        // captchaToken is set.
        if (!TextUtils.isEmpty(captcha)) {
            params.put("verifycode", captcha);
            params.put("verifykey", captchaToken);
        }

        long clientTimeMs = 0;
        long clientTime = 0;
        Map<String, Object> map;
        try {
            String t1_str = PlayerCrypto.getT1(null);
            String t2_str = PlayerCrypto.getT2(null);

            // A null t1 or t2 becomes an empty string, so both keys are always present once this
            // step is reached.
            params.put("t1", t1_str == null ? "" : t1_str);
            params.put("t2", t2_str == null ? "" : t2_str);

            map = new HashMap();
        } catch (Exception e) {
            return buildLoginEntity(clientTime, clientTimeMs, params);
        }

        // The millisecond time from PlayerCrypto is preferred. If it is null or not numeric,
        // parseLong throws and the code falls back to system seconds, for example 1700000000123 ms
        // becomes 1700000000. Only one of clientTimeMs and clientTime ends up non-zero, and
        // buildLoginEntity chooses the same field, so the time inside p2 matches the outer time.
        try {
            clientTimeMs = Long.parseLong(PlayerCrypto.getClientTimeMs(null));
            map.put("clienttime_ms", clientTimeMs);
        } catch (Exception e) {
            clientTime = (int) (System.currentTimeMillis() / 1000L);
            map.put("clienttime", clientTime);
        }

        try {
            map.put("pwd", password);

            if (!TextUtils.isEmpty(phone)) {
                map.put("mobile", phone);
                map.put("code", smsCode);
            }

            // p2 holds the password, the time field and, when given, mobile and code, all
            // encrypted together.
            String p2Value = PlayerCrypto.encrypt(map);
            params.put("p2", p2Value);
        } catch (Exception e) {
            // the request is still sent, without p2
        }

        return buildLoginEntity(clientTime, clientTimeMs, params);
    }



    /**
     * Copies params into a new map, so the caller's map is not changed, and the fields added
     * afterwards replace any keys of the same name. The key is signed with clientTimeMs when it is
     * positive and with clientTime otherwise. For example, (clientTime 0, clientTimeMs
     * 1700000000000) signs with 1700000000000 and sends clienttime_ms. Returns null if the
     * StringEntity cannot be built.
     */
    protected HttpEntity buildLoginEntity(long clientTime, long clientTimeMs, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap();
        }

        int clientver = getVersion();
        String mid = getDeviceId();

        String key = buildSignKey(
                thirdPartyAppId, thirdPartyAppKey, clientver, clientTimeMs > 0 ? clientTimeMs : clientTime);

        Map<String, Object> finalParams = new HashMap(params);
        finalParams.put("appid", thirdPartyAppId);
        finalParams.put("clientver", clientver);
        finalParams.put("mid", mid);
        // Only one time field is sent, and it is the same value that went into the key.
        if (clientTimeMs > 0) {
            finalParams.put("clienttime_ms", clientTimeMs);
        } else {
            finalParams.put("clienttime", clientTime);
        }
        finalParams.put("key", key);

        HttpEntity paramsEntity = null;
        try {
            paramsEntity = new StringEntity(this.toJsonString(finalParams), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramsEntity;
    }

    /**
     * Uses the current time in seconds and the device fingerprint. The body string is included in
     * the signature, so the URL signature also covers the request body.
     */
    protected String signUrl(String url, String params) {
        int clienttime = (int) (System.currentTimeMillis() / 1000L);
        String dfid = DeviceFingerprint.getDeviceFingerprint();
        return buildUrlWithParams(url, clienttime, dfid, params);
    }

    /**
     * Each pair is added to both the URL and p in a fixed order: appid, clienttime, clientver,
     * dfid, mid, uuid. p has no & separators, and the signature hashes that concatenation, so
     * changing the order changes the signature. The first separator is "?" unless the URL already
     * contains one, in which case it is "&".
     */
    protected String buildUrlWithParams(String url, int clienttime, String dfid, String params) {
        StringBuilder stringBuilder = new StringBuilder(url);
        StringBuilder p = new StringBuilder();
        if (!url.contains("?")) {
            stringBuilder.append("?");
        } else {
            stringBuilder.append("&");
        }

        stringBuilder.append("appid=").append(thirdPartyAppId);
        p.append("appid=").append(thirdPartyAppId);
        stringBuilder.append("&clienttime=").append(clienttime);
        p.append("clienttime=").append(clienttime);
        int clientver = getVersion();
        stringBuilder.append("&clientver=").append(clientver);
        p.append("clientver=").append(clientver);
        stringBuilder.append("&dfid=").append(dfid);
        p.append("dfid=").append(dfid);
        String mid = getDeviceId();
        stringBuilder.append("&mid=").append(mid);
        p.append("mid=").append(mid);

        String uuid = AppManager.getDeviceSerial();
        stringBuilder.append("&uuid=").append(uuid);
        p.append("uuid=").append(uuid);

        // signature = md5(appKey + query without separators + body + appKey)
        String signature = Md5Utils.md5(thirdPartyAppKey + p.toString() + params + thirdPartyAppKey);
        stringBuilder.append("&signature=").append(signature);
        return stringBuilder.toString();
    }

    /**
     * Writes into the given map and returns it. Any exception silently skips the remaining puts,
     * so dev and plat may be missing.
     */
    protected Map<String, Object> addCommonParams(Map<String, Object> params, String t1, String t2, String clientTimeMs) {
        try {
            params.put("t1", t1 == null ? "" : t1);
            params.put("t2", t2 == null ? "" : t2);

            params = encryptParams(params, clientTimeMs);

            params.put("dev", StringUtils.encode(Build.MODEL));

            params.put("plat", 1);

        } catch (Exception ex) {
        }
        return params;
    }

    /**
     * Adds only a time field and does no encryption. It adds clienttime_ms when the string parses
     * as a long; otherwise it adds clienttime in system seconds.
     */
    protected Map<String, Object> encryptParams(Map<String, Object> params, String clientTimeMs) {
        try {
            params.put("clienttime_ms", Long.parseLong(clientTimeMs));
        } catch (Exception e) {
            params.put("clienttime", (long) (int) (System.currentTimeMillis() / 1000L));
        }
        return params;
    }



    /**
     * The same map is serialized once for the URL signature and once for the body. The URL is the
     * fixed v5 endpoint and is not read from config.
     */
    public void loginByOpenPlatform(int globalUsertype, String openId, String accessToken, String phone, LoginCallback callback) {
        Map<String, Object> baseParams = buildOpenPlatformParams(globalUsertype, openId, accessToken, phone);

        String url = signUrl("https://login.user.app.example/v5/login_by_openplat", toJsonString(baseParams));

        HttpEntity httpEntity = null;

        try {
            httpEntity = new StringEntity(toJsonString(baseParams), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        postAsync(url, httpEntity, new LoginResponseHandler(callback));

    }

    /**
     * The outer map gets t1, t2, a time field, dev and plat. The inner p2 map holds the time,
     * openid, partnerid (taken from globalUsertype) and userid 0. An exception returns the map as
     * filled so far; for example, a failing encrypt leaves out p2, third_appid, access_token and
     * m_account.
     */
    private Map<String, Object> buildOpenPlatformParams(int globalUsertype, String openId, String accessToken, String phone) {
        Map<String, Object> params = new HashMap<>();
        try {
            String t1_str = PlayerCrypto.getT1(null);
            String t2_str = PlayerCrypto.getT2(null);
            String time_str = PlayerCrypto.getClientTimeMs(null);

            params = addCommonParams(params, t1_str, t2_str, time_str);

            Map<String, Object> innerPara = new HashMap<>();
            innerPara = encryptParams(innerPara, time_str);

            innerPara.put("openid", openId);

            innerPara.put("partnerid", globalUsertype);

            innerPara.put("userid", 0);

            String encParaChain = PlayerCrypto.encrypt(innerPara);
            params.put("p2", encParaChain);

            params.put("third_appid", "YOUR_THIRD_APP_ID");

            params.put("access_token", accessToken);

            params.put("m_account", phone);

        } catch (Exception ex) {
        }
        return params;
    }

    /**
     * Follows the same pattern as loginByPassword: the entity is built on the caller's thread, the
     * URL comes from config with a fixed v4 fallback, and the post runs on the executor.
     */
    public void loginByVerifyCode(String phone, String verifyCode, boolean autoFlag,
                                  LoginCallback callback) {
        HttpEntity requestEntity = buildVerifyCodeParams(phone, verifyCode, autoFlag);

        String url = FxConfigManager.getInstance().getString(FxEndpointKeys.loginByVerifyCodeV4);

        postAsync(TextUtils.isEmpty(url) ? "https://login.user.app.example/v4/login_by_verifycode" : url, requestEntity, new LoginResponseHandler(callback));
    }

    private HttpEntity buildVerifyCodeParams(String phone, String verifyCode, boolean autoFlag) {
        Map<String, Object> params = new HashMap();

        params.put("mobile", phone);
        // auto is sent as 1 when autoFlag is true and 0 otherwise.
        if (autoFlag) {
            params.put("auto", Integer.valueOf(1));
        } else {
            params.put("auto", Integer.valueOf(0));
        }

        long clientTimeMs = 0;
        long clientTime = 0;
        Map<String, Object> map;
        try {
            String t1_str = PlayerCrypto.getT1(null);
            String t2_str = PlayerCrypto.getT2(null);

            params.put("t1", t1_str == null ? "" : t1_str);
            params.put("t2", t2_str == null ? "" : t2_str);

            map = new HashMap();
        } catch (Exception e) {
            return buildLoginEntity(clientTime, clientTimeMs, params);
        }

        try {
            clientTimeMs = Long.parseLong(PlayerCrypto.getClientTimeMs(null));
            map.put("clienttime_ms", clientTimeMs);
        } catch (Exception e) {
            clientTime = (int) (System.currentTimeMillis() / 1000L);
            map.put("clienttime", clientTime);
        }

        try {
            // mobile is sent both as a plain field and inside the encrypted p2.
            map.put("code", verifyCode);
            map.put("mobile", phone);

            String p2Value = PlayerCrypto.encrypt(map);
            params.put("p2", p2Value);
        } catch (Exception e) {
            // the request is still sent, without p2
        }

        return buildLoginEntity(clientTime, clientTimeMs, params);
    }



    /**
     * Posts with a null context and a JSON content type. The handler, not this method, chooses the
     * thread for callbacks.
     */
    private void postAsync(final String url, final HttpEntity httpEntity, final LoginResponseHandler handler) {
        sCacheExecutor.execute(new Runnable() {
            public void run() {
                HttpUtils2.post(null, url, httpEntity, "application/json", handler);
            }
        });
    }



    class LoginResponseHandler extends ApiResponseHandler {
        private LoginCallback callback;

        LoginResponseHandler(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            final int userId = data.optInt("userid");
            final String token = data.optString("token");
            final String username = data.optString("username");
            String nick_name = data.optString("nickname");
            String user_pic = data.optString("pic");
            int sexint = data.optInt("sex");

            // These session fields are written before the token and userid check, so a rejected
            // login still updates nickname, sex and avatar.
            LoginSession.setNickName(nick_name);

            LoginSession.setSex(sexint);

            LoginSession.setAvatar(user_pic);

            // Success needs a non-empty token and a positive userid. A missing userid reads as 0
            // through optInt, so the reply goes to onError with a null code and the default
            // message.
            if (TextUtils.isEmpty(token) || userId <= 0) {
                onError(null, "\u767b\u5f55\u5931\u8d25");
                return;
            }

            if (this.callback != null) {
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    public void run() {
                        LoginResponseHandler.this.callback.onSuccess(userId, token, username);
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer errorCode, String message) {
            if (this.callback != null) {
                // An empty or null server message is replaced by a fixed default text.
                final String msg = TextUtils.isEmpty(message) ? "\u767b\u5f55\u5931\u8d25" : message;
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    public void run() {
                        LoginResponseHandler.this.callback.onFailure(errorCode, msg, LoginResponseHandler.this.getErrorTag());
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(final Integer errorCode, String message, final String rawData) {
            if (this.callback != null) {
                final String msg = TextUtils.isEmpty(message) ? "\u767b\u5f55\u5931\u8d25" : message;
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    public void run() {
                        // Only a LoginCallbackExtended gets the raw data; any other callback falls
                        // back to onFailure.
                        if (LoginResponseHandler.this.callback instanceof LoginCallbackExtended) {
                            ((LoginCallbackExtended) LoginResponseHandler.this.callback).onFailureDetailed(
                                    errorCode, msg, LoginResponseHandler.this.getErrorTag(), rawData);
                        } else {
                            LoginResponseHandler.this.callback.onFailure(errorCode, msg, LoginResponseHandler.this.getErrorTag());
                        }
                    }
                });
            }
        }

    }


}
