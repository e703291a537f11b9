/*
 * Fetches the short-video filter list over HTTP and caches the raw response text through
 * PrefsUtils under the key KEY_SV_V2_FILTERS. fetchFilterConfig issues a GET request whose three
 * callbacks each call ensureDefaultFilters first. That method writes the built-in JSON from
 * getDefaultFiltersJson only while the cached value is empty. A successful non-empty response then
 * overwrites the cache. Failures and empty responses leave whatever was stored before.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

/**
 * 滤镜列表
 */
public class FilterConfigFetcher extends HttpProtocol {

    /**
     * The context is handed straight to HttpProtocol. The callbacks below use
     * AppManager.getApplication() for preference access rather than this context.
     */
    public FilterConfigFetcher(Context context) {
        super(context);
    }

    /**
     * Nothing is returned to the caller. The only outcome is the preference write made inside one
     * of the three callbacks, after the request finishes.
     */
    public void fetchFilterConfig() {
        // The request below is given a full absolute address, so base-URL prefixing is switched
        // off on this instance before the call is made.
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/conf/filters/v3";
        super.requestGet(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                // Seeding runs before the write so the key is never left blank when the response
                // body is empty. In that case the defaults, or an earlier cached list, stay in
                // place. A non-empty body replaces them on the next line.
                ensureDefaultFilters();//防止置空
                if (!TextUtils.isEmpty(content)) {
                    // The body is stored exactly as received and is not parsed here. Any later
                    // reader gets the raw server text.
                    PrefsUtils.put(AppManager.getApplication(), "KEY_SV_V2_FILTERS", content);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error writes nothing new, so a previously cached list survives. Only
                // an empty cache gets filled, and it gets the defaults.
                ensureDefaultFilters(); //确保不会重置掉之前的缓存数据
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                // The server's error code and message are not used. This path behaves exactly like
                // a network error.
                ensureDefaultFilters();//确保不会重置掉之前的缓存数据
            }
        });
    }

    //确保不会重置掉之前的缓存数据
    private void ensureDefaultFilters() {
        // Reads with "" as the fallback, so a missing key and a stored empty string both pass the
        // emptiness check below in the same way.
        String filterJson = (String) PrefsUtils.get(AppManager.getApplication(), "KEY_SV_V2_FILTERS", "");
        if (TextUtils.isEmpty(filterJson)) {
            // Example: on a first launch with no cached value, if the request fails, the cache
            // ends up holding the nine-entry default array returned by getDefaultFiltersJson.
            PrefsUtils.put(AppManager.getApplication(), "KEY_SV_V2_FILTERS", getDefaultFiltersJson());
        }
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Answers the superclass hook with FxEndpointKeys.topicItems.
        return FxEndpointKeys.topicItems;
    }

    /**
     * 默认滤镜数据
     */
    public static String getDefaultFiltersJson() {
        // Returns a JSON array of nine filter entries built by string concatenation. Each entry
        // carries Android and iOS asset names and strengths, an id, a preview image address, a
        // display name, and enable and order values of 1. Every Android strength is 0.9. The
        // method is public and static, so it can be called without an instance or any network
        // access. The content must stay valid JSON, since it is written into the same cache slot
        // as a server response.
        return "[\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_sakura.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":26,\n" +
                "        \"img\":\"http://img.example/2771706e84126a25c2f561be35bc482a.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_sakura.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"花语\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_chaplin.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":20,\n" +
                "        \"img\":\"http://img.example/491b880fa5258ba320089431cdb36c87.png\",\n" +
                "        \"ios_identity\":\"filter_style_StillLife_chaplin.model\",\n" +
                "        \"ios_strength\":18,\n" +
                "        \"name\":\"胶片\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_779.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":50,\n" +
                "        \"img\":\"http://img.example/74fce03317a1c551c8881c9edfbf7856.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_779.model\",\n" +
                "        \"ios_strength\":15,\n" +
                "        \"name\":\"旧时光\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_lovely.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":28,\n" +
                "        \"img\":\"http://img.example/7d7dadcbca43c7e293ceab4b728c95e1.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_lovely.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"可爱\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_oldphoto.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":52,\n" +
                "        \"img\":\"http://img.example/35fb3f202880957798aa44a04c20e628.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_oldphoto.model\",\n" +
                "        \"ios_strength\":16,\n" +
                "        \"name\":\"老电影\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pixar.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":34,\n" +
                "        \"img\":\"http://img.example/7ec5c4ab8b0de944c1856207b11bb9d0.png\",\n" +
                "        \"ios_identity\":\"filter_style_Scenery_pixar.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"明媚\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pretty.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":12,\n" +
                "        \"img\":\"http://img.example/bcf6e16ca25b99ef08138b21e9b28e72.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_pretty.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"清纯\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_peach.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":24,\n" +
                "        \"img\":\"http://img.example/1a8286923652f6d0880d7bff2a10253d.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_peach.model\",\n" +
                "        \"ios_strength\":2,\n" +
                "        \"name\":\"甜蜜\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_cherry.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":22,\n" +
                "        \"img\":\"http://img.example/82ca3854bec06bbb8504190d571edd7b.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_cherry.model\",\n" +
                "        \"ios_strength\":1,\n" +
                "        \"name\":\"樱桃\",\n" +
                "        \"order\":1\n" +
                "    }\n" +
                "]";
    }

}
