/*
 * Keeps a static map from name to base URL, which initUrls rebuilds from scratch and getUrl reads.
 * getUrl returns null for any name that initUrls has not put, so initUrls must run first. The
 * DEBUG_INSTANCE preference picks the debug or the release domain1 entry.
 */
package com.zaltatro.common.net;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import java.util.HashMap;

public class DomainConfig {

    private static HashMap<String, String> urls = new HashMap<>();

    public static String getUrl(String key) {
        return urls.get(key);
    }

    public static void initUrls() {
        urls.clear();
        Boolean isDebug = (Boolean) PrefsUtils.get(AppManager.getApplication(), "DEBUG_INSTANCE", false);
        if (isDebug) {
            urls.put("domain1", "http://debug-api.example");
        } else {
            urls.put("domain1", "https://api.example");
        }
        urls.put("base_url_for_config", "http://settings.example");
        urls.put("base_url_for_device_report", "http://notify.example");
        // A debug instance at DEBUG_API_URL (e.g. the development server) serves every domain.
        String debugUrl = (String) PrefsUtils.get(AppManager.getApplication(), "DEBUG_API_URL", "");
        // The override needs both debug mode and a non-empty URL, and it replaces every entry.
        if (isDebug && !debugUrl.isEmpty()) {
            urls.replaceAll((name, url) -> debugUrl);
        }
    }

}
