package com.zaltatro.fanxing.core.modul.browser.helper;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.modul.browser.model.BrowserActionItem;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据配置替换被劫持的资源域名
 */
public class HijackingDefender {

    /**
     * Shared instance created lazily by getInstance. It is volatile so the double-checked locking
     * there publishes a fully built object.
     */
    public static volatile HijackingDefender instance = null;

    /**
     * Stays null until loadHosts runs, and the checker uses null as the signal to load. Each load
     * replaces the whole map.
     */
    public Map<String, String> hostRewrites;

    public static HijackingDefender getInstance() {
        if (instance == null) {
            synchronized (HijackingDefender.class) {
                if (instance == null) {
                    instance = new HijackingDefender();
                }
            }
        }
        return instance;
    }

    public void loadHosts() {
        // The new map is assigned before parsing, so a parse failure leaves an empty map rather
        // than null, and the checker does not load again.
        hostRewrites = new ConcurrentHashMap<>();
        String hosts = ConfigHelper.getString("fx_web_hijackingDefender", "");
        try {
            // The expected input is an array of objects. For example,
            // [{"host1":"a.com","host2":"b.com"}] maps a.com to b.com. Entries with an empty host1
            // are skipped, and a repeated host1 overwrites the earlier entry.
            JSONArray array = new JSONArray(hosts);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                String host1 = jsonObject.optString("host1", "");
                String host2 = jsonObject.optString("host2", "");
                if (!TextUtils.isEmpty(host1)) {
                    hostRewrites.put(host1, host2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
    }

    public Map<String, String> getHosts() {
        return hostRewrites;
    }

    /**
     * The sourceId is copied into every posted BrowserActionItem so receivers can tell which
     * source a rewrite belongs to.
     */
    public static final class JsHijackChecker {

        /**
         * Replacement host from the last posted rewrite. It is cleared after one type-2 report.
         */
        private String lastHijackedHost;
        private HijackingDefender owner;
        private int sourceId;

        public JsHijackChecker(HijackingDefender defender, int id) {
            owner = defender;
            sourceId = id;
        }

        @JavascriptInterface
        public void check(final String imgIntercept, String currentLocation) {
            if (TextUtils.isEmpty(currentLocation) || TextUtils.isEmpty(imgIntercept)) {
                return;
            }
            if (owner.getHosts() == null) {
                // Loads the config the first time a checker runs with no map yet.
                owner.loadHosts();
            }
            final Map<String, String> hosts = owner.getHosts();
            Set<String> originHosts = hosts.keySet();
            boolean rewritten = false;
            String newUrl = null;
            String rewriteHost = null;
            for (String host : originHosts) {
                if (!TextUtils.isEmpty(host) && ((imgIntercept.startsWith("http://") && imgIntercept.indexOf(host) == 7)
                        || (imgIntercept.startsWith("https://") && imgIntercept.indexOf(host) == 8)
                        || imgIntercept.startsWith(host))) {
                    rewriteHost = hosts.get(host);
                    // A matching host with an empty replacement is skipped, and the search goes on
                    // to other hosts.
                    if (!TextUtils.isEmpty(rewriteHost)) {
                        newUrl = imgIntercept.replaceFirst(host, rewriteHost);
                        rewritten = true;
                        break;
                    }
                }
            }
            if (rewritten) {
                dispatchResult(imgIntercept, newUrl, currentLocation, 1, rewriteHost);
            } else {
                // With no rewrite, a URL on the last replacement host is reported once as type 2
                // with an empty new URL, and then the remembered host is cleared.
                if (!TextUtils.isEmpty(lastHijackedHost)
                        && ((imgIntercept.startsWith("http://") && imgIntercept.indexOf(lastHijackedHost) == 7)
                        || (imgIntercept.startsWith("https://") && imgIntercept.indexOf(lastHijackedHost) == 8)
                        || imgIntercept.startsWith(lastHijackedHost))) {
                    dispatchResult(imgIntercept, "", currentLocation, 2, "");
                    lastHijackedHost = "";
                }
            }
        }

        private void dispatchResult(String imgIntercept, String newUrl, String currentLocation, int reportType, String rewriteHost) {
            boolean isNormalDomain = false;
            String head = "";
            String tail = "";
            // Only the first and last 1024 characters are scanned. For a 3000-character text, head
            // covers 0 to 1024 and tail covers 1976 to 3000. At or below 1024 characters, both
            // hold the whole text.
            int length = currentLocation.length();
            if (length > 1024) {
                head = currentLocation.substring(0, 1024);
                tail = currentLocation.substring(length - 1024, length);
            } else if (length > 0) {
                head = currentLocation.substring(0, length);
                tail = currentLocation.substring(0, length);
            }
            boolean hasHead = head.contains("<!--kugoubegin-->");
            boolean hasTail = tail.contains("<!--kugouend-->");
            // Both markers are needed: the begin marker in head and the end marker in tail. A
            // match reports the page as normal and returns before any event is posted.
            if (hasHead && hasTail) {
                isNormalDomain = true;
                reportHijack(true, imgIntercept, "", "", 0);
            }
            if (isNormalDomain) {
                return;
            }
            // An event is posted only when the new URL is non-empty and differs from the original,
            // so type-2 calls only report.
            if (!TextUtils.isEmpty(newUrl) && !imgIntercept.equals(newUrl)) {
                lastHijackedHost = rewriteHost;
                EventBus.getDefault().post(new BrowserActionItem(sourceId, imgIntercept, newUrl));
            }
            reportHijack(false, imgIntercept, head, tail, reportType);
        }
    }

    private static void reportHijack(boolean isNormal, String imgUrl, String head, String tail, int type) {
    }

}
