/*
 * Applies host configuration updates to AckHostManager's maps, holding the manager's lock for the
 * whole batch so getHostList never sees a half-applied update. Each config's host field is the key
 * and its non-empty url hosts become that key's new list, replacing the old one. Any selected host
 * for an updated key is dropped.
 */
package com.zaltatro.fanxing.core.ack;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.HostConfigSource.HostUpdateListener;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.List;

class HostUpdater implements HostUpdateListener{
    AckHostManager manager;

    HostUpdater(AckHostManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateHost(List<DnsHostConfig> dnsHostConfigs) {
        synchronized (manager.lock) {
            // A null or empty update leaves all existing hosts and selections unchanged.
            if (dnsHostConfigs == null || dnsHostConfigs.isEmpty()) {
                return;
            }
            int lenDnsHostConfig = dnsHostConfigs.size();
            for (int i = 0; i < lenDnsHostConfig; i++) {
                DnsHostConfig dnsHostConfig = dnsHostConfigs.get(i);
                // Entries without a key are skipped, since they cannot be stored.
                if (dnsHostConfig == null || TextUtils.isEmpty(dnsHostConfig.host)) {
                    continue;
                }
                List<String> tempUrlHosts = null;
                if (dnsHostConfig.urlHosts != null) {
                    // Empty entries are filtered out so they never reach getHostList; null
                    // urlHosts leaves the list null.
                    tempUrlHosts = new ArrayList<String>();
                    for (int j = 0; j < dnsHostConfig.urlHosts.size(); j++) {
                        if (!TextUtils.isEmpty(dnsHostConfig.urlHosts.get(j))) {
                            tempUrlHosts.add(dnsHostConfig.urlHosts.get(j));
                        }
                    }
                }

                FxLogger.debug("AckHostManager", "onUpdateHost : hostKey=" + dnsHostConfig.host
                        + ", urlHosts="
                        + (tempUrlHosts != null ? tempUrlHosts.size() : ""));
                // The selection is cleared even if the new list still contains it, so saveHost
                // must succeed again before that host leads.
                manager.selectedHosts.remove(dnsHostConfig.host);

                // An update with no usable hosts removes the key, after which getHostList returns
                // an empty list for it.
                if (tempUrlHosts != null && !tempUrlHosts.isEmpty()) {
                    manager.hostsByKey.put(dnsHostConfig.host, tempUrlHosts);
                } else {
                    manager.hostsByKey.remove(dnsHostConfig.host);
                }
            }
        }
    }

}
