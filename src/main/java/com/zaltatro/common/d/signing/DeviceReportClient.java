package com.zaltatro.common.d.signing;

import com.zaltatro.common.net.DomainConfig;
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
 * Signing client for device reports. It uses a key and secret supplied by the caller, and its
 * signing scheme differs from the other clients.
 */
public class DeviceReportClient {

    /**
     * Returns null if setup throws. apiKey and secret are captured by the interceptor for every
     * request.
     */
    public static Retrofit create(String apiKey, String secret) {
        try {
            DomainConfig.initUrls();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .a(25L, TimeUnit.SECONDS)
                    .b(25L, TimeUnit.SECONDS)
                    .c(25L, TimeUnit.SECONDS)
                    .a(chain -> {
                        HttpUrl.Builder builder = chain.a().a().p();
                        Request.Builder newRequestBuilder = chain.a().e().b("User-Agent", "android");
                        RequestBody requestBody = chain.a().d();
                        String body = "";
                        if (requestBody != null) {
                            Buffer buffer = new Buffer();
                            requestBody.writeTo(buffer);
                            body = buffer.t();
                        }
                        // _t is in whole seconds, not milliseconds as in the other clients.
                        builder.b("apikey", apiKey)
                                .b("_t", String.valueOf(System.currentTimeMillis() / 1000));

                        // 参数按名称排序后拼接，再加上密钥和请求体生成签名
                        HttpUrl httpUrl = builder.c();
                        TreeMap<String, String> paramMap = new TreeMap<>();
                        for (String name : httpUrl.m()) {
                            paramMap.put(name, httpUrl.c(name));
                        }
                        Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
                        // Keys and values are joined with no "=" and there is no leading secret.
                        // Example: apikey=k, _t=5 gives "_t5apikeyk" + secret + body.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Map.Entry<String, String> entry : entrySet) {
                            stringBuilder.append(entry.getKey())
                                    .append(entry.getValue());
                        }
                        stringBuilder.append(secret)
                                .append(body);
                        String md5 = Md5Utils.md5(stringBuilder.toString());
                        // The parameter here is named sign, not signature as in the other clients.
                        builder.b("sign", md5);
                        newRequestBuilder.url(builder.c());
                        return chain.proceed(newRequestBuilder.a());
                    });
            return new Retrofit.Builder()
                    .baseUrl(DomainConfig.getUrl("base_url_for_device_report"))
                    .a(retrofit2.a.b.c.a())
                    .client(clientBuilder.a())
                    .a(retrofit2.a.a.a_2.a())
                    .a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
