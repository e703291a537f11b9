/*
 * Reads the ACK host lists cached for a network and passes them to a HostUpdater built over the
 * AckHostManager singleton. HostUpdateListener is the callback through which such lists are
 * delivered.
 */
package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.AckIspRequest;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;

import java.util.List;

/**
 * Source of the ACK host lists: the lists cached for a network go to the host manager.
 */
public class HostConfigSource {

    public interface HostUpdateListener {
        void onUpdateHost(List<DnsHostConfig> dnsHostConfigs);
    }

    /**
     * Loads the host lists cached for network, falling back to the default cache, into the host
     * manager.
     */
    public static void loadCachedHosts(String network) {
        // Each call builds a new request and a new HostUpdater; nothing is kept between calls.
        List<DnsHostConfig> configs = AckCacheManager.getInstance().getHostConfigs(new AckIspRequest(network), true);
        new HostUpdater(AckHostManager.getInstance()).onUpdateHost(configs);
    }
}
