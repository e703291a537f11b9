/*
 * Keeps, per key, a list of candidate ACK request hosts and the one host last reported as working,
 * and puts that host first when the list is read. HostUpdater fills hostsByKey from configuration
 * updates and clears the key's selection. getHostList reads both maps, saveHost records a success
 * or clears a failed selection, and reset drops every selection. All access to the two maps in
 * these files is synchronized on lock.
 */
package com.zaltatro.fanxing.core.ack;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AckHostManager {
    private AckHostManager() {
    }

    private static class InstanceHolder {
        private static final AckHostManager instance = new AckHostManager();
    }

    /**
     * The holder class is initialised only on the first call, and class initialisation makes the
     * single instance thread-safe without further locking.
     */
    public static AckHostManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Configured hosts per key, replaced as a whole by HostUpdater; stored lists never contain
     * empty strings.
     */
    Map<String, List<String>> hostsByKey = new HashMap<String, List<String>>();
    /**
     * Last successful host per key; saveHost only sets it when the host is in that key's
     * configured list.
     */
    Map<String, String> selectedHosts = new HashMap<String, String>();
    final Object lock = new Object();

    /**
     * 获得某一ACK服务请求地址列表
     * 
     * @param hostKey 地址KEY
     */
    public List<String> getHostList(String hostKey) {
        // Returns null for an empty key, otherwise a fresh list (possibly empty) that callers may
        // change without touching stored state.
        List<String> tempList = null;

        if (!TextUtils.isEmpty(hostKey)) {
            tempList = new ArrayList<String>();
            synchronized (lock) {
                // Example: configured [a, b, a] with b selected gives [b, a, a], because the
                // selected host leads and its first configured copy is skipped.
                if (selectedHosts.containsKey(hostKey)) {
                    // 添加上一次使用正常的地址
                    tempList.add(selectedHosts.get(hostKey));
                }
                List<String> hosts = hostsByKey.get(hostKey);
                if (hosts != null && !hosts.isEmpty()) {
                    boolean sameHostExisting = false;
                    int size= hosts.size();
                    for (int i=0;i<size;i++) {
                        String tempHost=hosts.get(i);
                        if(TextUtils.isEmpty(tempHost)) {
                            continue;
                        }
                        // 若已经选出使用的地址，则不添加到列表中(只添加一次)
                        if (tempHost.equals(selectedHosts.get(hostKey))) {
                            // Only the first matching copy is skipped since it is already at index
                            // 0; later duplicates are still added.
                            if (!sameHostExisting) {
                                sameHostExisting = true;
                                continue;
                            }
                        }
                        tempList.add(tempHost);
                    }
                }
            }
        }

        FxLogger.debug("AckHostManager", "get host list("
                + (tempList !=null? tempList.size():"null") + ")");
        return tempList;
    }
    
    public boolean saveHost(String hostKey, String host, boolean isSuccess) {
        FxLogger.debug("AckHostManager", "Save ACK HOST : hostKey(" + hostKey + "), host(" + host + "), "
                + isSuccess);

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(hostKey)) {
            // 没有可用的ACK地址供保存
            return false;
        }

        synchronized (lock) {
            List<String> hosts = hostsByKey.get(hostKey);
            // A success selects the host only if it is configured, and reports whether it was; a
            // missing or empty list returns false without storing anything.
            if (isSuccess && hosts!=null && !hosts.isEmpty()) {
                int size = hosts.size();
                for(int i=0;i<size;i++) {
                    if(host.equals(hosts.get(i))) {
                        selectedHosts.put(hostKey, host);
                        return true;
                    }
                }
                return false;
            }
            String selectedHost = selectedHosts.get(hostKey);
            // A failure for a host other than the selected one returns false and keeps the
            // selection; a failure of the selected host clears it so the next read follows config
            // order.
            if(!TextUtils.isEmpty(selectedHost)) {
                if(!host.equals(selectedHost))
                    return false;
                else
                    selectedHosts.remove(hostKey);
            }
            // From here the result only tells whether the host is configured for the key.
            if(hosts == null||hosts.isEmpty())
                return false;
            int size = hosts.size();
            for (int i=0;i < size;i++) {
                //保存的Host不在配置列表中,丢弃
                if(host.equals(hosts.get(i))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only selections are cleared; configured host lists stay until HostUpdater replaces them.
     */
    public void reset() {
        FxLogger.debug("AckHostManager", "start reset");
        synchronized (lock) {
            selectedHosts.clear();
        }
    }
}
