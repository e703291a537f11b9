/*
 * Builds a Retrofit for the device-report host whose interceptor adds the caller's apiKey and a
 * seconds timestamp, then signs each request with an MD5 in a different layout from the other
 * clients: names and values run together, then the secret, then the body. Each call makes a new
 * client that captures its own apiKey and secret; a failure while building returns null.
 */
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
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeviceReportClient {

    public static Retrofit createRetrofit(String apiKey, String secret) {
        try {
            DomainConfig.initUrls();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(25L, TimeUnit.SECONDS)
                    .readTimeout(25L, TimeUnit.SECONDS)
                    .writeTimeout(25L, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // Query parameters already on the URL are kept and included in the
                        // signature.
                        HttpUrl.Builder builder = chain.request().url().newBuilder();
                        Request.Builder newRequestBuilder = chain.request().newBuilder().addHeader("User-Agent", "android");
                        RequestBody requestBody = chain.request().body();
                        String body = "";
                        // Bodyless requests sign with an empty body string.
                        if (requestBody != null) {
                            Buffer buffer = new Buffer();
                            requestBody.writeTo(buffer);
                            body = buffer.readUtf8();
                        }
                        // _t is Unix time in seconds, from integer division of the millisecond
                        // clock.
                        builder.addQueryParameter("apikey", apiKey)
                                .addQueryParameter("_t", String.valueOf(System.currentTimeMillis() / 1000));

                        // 参数按名称排序后拼接，再加上密钥和请求体生成签名
                        HttpUrl httpUrl = builder.build();
                        // Example with apikey k, _t 100, secret s and an empty body: '_' sorts
                        // before 'a', so the signed string is _t100apikeyks, with no '=' or
                        // separator, unlike ConfigApiClient.
                        TreeMap<String, String> paramMap = new TreeMap<>();
                        for (String name : httpUrl.queryParameterNames()) {
                            paramMap.put(name, httpUrl.queryParameter(name));
                        }
                        Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Map.Entry<String, String> entry : entrySet) {
                            stringBuilder.append(entry.getKey())
                                    .append(entry.getValue());
                        }
                        stringBuilder.append(secret)
                                .append(body);
                        String md5 = Md5Utils.md5(stringBuilder.toString());
                        // Added after hashing, so sign is never part of its own input; its name
                        // differs from the signature parameter the other clients use.
                        builder.addQueryParameter("sign", md5);
                        newRequestBuilder.url(builder.build());
                        return chain.proceed(newRequestBuilder.build());
                    });
            // A new Retrofit per call; the host comes from base_url_for_device_report as it stands
            // at build time.
            return new Retrofit.Builder()
                    .baseUrl(DomainConfig.getUrl("base_url_for_device_report"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
