/*
 * Builds a chain of retry modes for a URL: one per ACK host listed for the URL's authority, each
 * with the URL rewritten to that host. The authority itself is added at the end when the list
 * lacks it. The constructor copies the default cache and loads the hosts for the current network
 * type before any lookup.
 */
package com.zaltatro.fanxing.core.ack.retry;

import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.AckHostManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.RetryExtraParam;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a URL into the retry modes of its host: one per ACK host configured for it, the last
 * working one first, and the URL's own host last. The host lists cached for the current network
 * are loaded on first use.
 */
public class AckManager {

    /**
     * Holder idiom: the instance, and with it the constructor's cache work, is created once on the
     * first getInstance call, thread-safely through class loading.
     */
    private static class InstanceHolder {
        private static final AckManager instance = new AckManager();
    }

    public static AckManager getInstance() {
        return InstanceHolder.instance;
    }

    private AckManager() {
        AckCacheManager.getInstance().copyDefaultCache();
        HostConfigSource.loadCachedHosts(currentNetwork());
    }

    /**
     * "wifi", "mobile" and so on, or "default" without a network.
     */
    private static String currentNetwork() {
        NetworkInfo info = AppManager.getActiveNetworkInfo();
        String name = info == null ? null : info.getTypeName();
        // Locale.US makes "WIFI" become "wifi" under every device locale.
        return name == null ? "default" : name.toLowerCase(Locale.US);
    }

    public void record(String url) {
        FxLogger.debug("AckManager", "request " + url);
    }

    /**
     * Null when the URL's host has no ACK hosts, so the request goes to the URL as it is. Each
     * mode's getNext() is the mode before it, the one whose failure leads to it.
     */
    public List<RetryMode> getRetryModes(String url) {
        // The key is the URL's authority: host and port, as the configured hosts are written.
        String hostKey = Uri.parse(url).getAuthority();
        List<String> hosts = AckHostManager.getInstance().getHostList(hostKey);
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }
        List<RetryMode> modes = new ArrayList<>();
        RetryMode previous = null;
        for (String host : hosts) {
            previous = create(url, hostKey, host, previous);
            modes.add(previous);
        }
        // When the original authority is not among the ACK hosts, it is added last and linked to
        // the last ACK host's mode; if it is listed, it is not repeated. Example: hosts [a, b] for
        // key k give the modes a, b, k.
        if (!hosts.contains(hostKey)) {
            modes.add(create(url, hostKey, hostKey, previous));
        }
        return modes;
    }

    private static RetryMode create(String url, String hostKey, String host, RetryMode previous) {
        RetryExtraParam param = new RetryExtraParam();
        param.url = url.replaceFirst(java.util.regex.Pattern.quote(hostKey), java.util.regex.Matcher.quoteReplacement(host));
        param.visitUrl = param.url;
        // startTime is taken when the chain is built, not when the attempt is sent.
        param.startTime = SystemClock.elapsedRealtime();
        AckHostRetryMode mode = new AckHostRetryMode(param, previous, hostKey);
        mode.setHost(host);
        return mode;
    }
}
