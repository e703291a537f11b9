package com.zaltatro.common.d.signing;

import android.text.TextUtils;

import com.zaltatro.common.net.DomainConfig;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.DeviceUuid;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import retrofit2.Retrofit;

/**
 * Builds the shared Retrofit client whose interceptor stamps every request with the common query
 * parameters and a signature; getRetrofit stays null until initClient succeeds.
 */
public class SignedApiClient {
    private static Retrofit retrofit;
    public static int appIdFieldPlaceholder = 3200;
    /**
     * Shared secret that opens and closes the signed string; the server side has to use the same
     * value or every signature is rejected.
     */
    public static String signSecret = "YOUR_SIGN_SECRET";

    public static void initClient() {
        try {
            // Domains are loaded before any DomainConfig.getUrl lookup, both in the interceptor
            // and for the base URL.
            DomainConfig.initUrls();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .a(25L, TimeUnit.SECONDS)
                    .b(25L, TimeUnit.SECONDS)
                    .c(25L, TimeUnit.SECONDS)
                    .a(chain -> {
                        // A request can carry a base_url_name header, as ConfigApi does, to be
                        // sent to a different configured domain instead of the default base URL.
                        String baseUrlName = chain.a().a("base_url_name");
                        HttpUrl.Builder builder = chain.a().a().p();
                        if (!TextUtils.isEmpty(baseUrlName)) {
                            builder.d(HttpUrl.f(DomainConfig.getUrl(baseUrlName)).f());
                        }
                        Request.Builder newRequestBuilder = chain.a().e().b("User-Agent", "android");
                        // The body is read in full so it can be part of the signature; a request
                        // without a body signs with an empty string.
                        RequestBody requestBody = chain.a().d();
                        String body = "";
                        if (requestBody != null) {
                            Buffer buffer = new Buffer();
                            requestBody.writeTo(buffer);
                            body = buffer.t();
                        }
                        // The client time changes on every call, so two identical requests still
                        // get different signatures.
                        builder.b("appid", String.valueOf(appIdFieldPlaceholder))
                                .b("clientver", String.valueOf(23000))
                                .b("mid", DeviceUtils.getImsi(AppManager.getApplication()))
                                .b("dfid", "-")
                                .b("channel", String.valueOf(AppManager.getScreenWidth()))
                                .b("kugou_id", LoginSession.isLoggedIn() ? String.valueOf(LoginSession.getUserId()) : "")
                                .b("token", LoginSession.isLoggedIn() ? LoginSession.getToken() : "")
                                .b("clienttime", String.valueOf(System.currentTimeMillis()))
                                .b("uuid", DeviceUuid.getUuid(AppManager.getApplication()));

                        // 参数按名称排序后与密钥、请求体拼接，生成签名
                        HttpUrl httpUrl = builder.c();
                        // A TreeMap orders the parameters by name, so the signature does not
                        // depend on the order they were added in, and each name appears only once.
                        TreeMap<String, String> paramMap = new TreeMap<>();
                        for (String name : httpUrl.m()) {
                            paramMap.put(name, httpUrl.c(name));
                        }
                        Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
                        // Example: with parameters a=1 and b=2 and body x, the signed string is
                        // secret + "a=1b=2" + "x" + secret.
                        StringBuilder stringBuilder = new StringBuilder(signSecret);
                        for (Map.Entry<String, String> entry : entrySet) {
                            stringBuilder.append(entry.getKey())
                                    .append("=")
                                    .append(entry.getValue());
                        }
                        stringBuilder.append(body)
                                .append(signSecret);
                        String md5 = Md5Utils.md5(stringBuilder.toString());
                        // The signature is added only after the map is built, so it never signs
                        // itself.
                        builder.b("signature", md5);
                        newRequestBuilder.url(builder.c());
                        return chain.proceed(newRequestBuilder.a());
                    });
            retrofit = new Retrofit.Builder()
                    .baseUrl(DomainConfig.getUrl("domain1"))
                    .a(retrofit2.a.b.c.a())
                    .client(clientBuilder.a())
                    .a(retrofit2.a.a.a_2.a())
                    .a();
        } catch (Exception e) {
            // On failure retrofit stays unset and getRetrofit returns null.
            e.printStackTrace();
        }
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
