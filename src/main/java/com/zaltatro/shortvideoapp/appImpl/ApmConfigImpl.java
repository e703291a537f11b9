/*
 * Answers the APM library's questions about the app: its id and key (the key is DkAppImpl.appKey),
 * package name and version code from AppManager, the signed-in user id, the channel name, and a
 * string store kept in preferences through PrefsUtils. The two domain getters start from the
 * superclass defaults and pass them through debugDomain, which can point them at a debug instance
 * named in preferences.
 */
package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import java.net.URI;

/**
 * APM配置：应用信息、用户与本地存储。
 */
public class ApmConfigImpl extends ApmConfig {

    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getAppKey() {
        return DkAppImpl.appKey;
    }

    @Override
    public String getAppName() {
        return AppManager.getApplication().getPackageName();
    }

    @Override
    public int getAppVersionCode() {
        return AppManager.getVersionCode();
    }

    @Override
    public String getStoredValue(String key) {
        // A key never stored yields the empty string; the cast assumes the value under key is a
        // String, as storeValue writes it.
        return (String) PrefsUtils.get(AppManager.getApplication(), key, "");
    }

    @Override
    public void storeValue(String key, String value) {
        PrefsUtils.put(AppManager.getApplication(), key, value);
    }

    @Override
    public int getPlatformId() {
        return 1;
    }

    @Override
    public String getUserId() {
        return String.valueOf(LoginSession.getUserId());
    }

    @Override
    public String getChannelSpKey() {
        return AppManager.getChannelName();
    }

    @Override
    public String getDomainOne() {
        return debugDomain(super.getDomainOne());
    }

    @Override
    public String getDomainThree() {
        return debugDomain(super.getDomainThree());
    }

    /**
     * A debug instance at DEBUG_API_URL (as common/net/DomainConfig reads it) serves the APM
     * domains and the BI posts (SdkConfig) too, each at its own path.
     */
    public static String debugDomain(String url) {
        boolean debug = (Boolean) PrefsUtils.get(AppManager.getApplication(), "DEBUG_INSTANCE", false);
        String debugUrl = (String) PrefsUtils.get(AppManager.getApplication(), "DEBUG_API_URL", "");
        // The address is rebuilt only when the flag is on and a debug URL is set: the debug URL's
        // text followed by the path of url, dropping url's own scheme, host, port, query and
        // fragment. For example, a url whose path is /v1/report becomes the debug URL followed by
        // /v1/report. Otherwise url comes back unchanged and is never parsed.
        return debug && !debugUrl.isEmpty() ? debugUrl + URI.create(url).getPath() : url;
    }
}
