/*
 * Eager singleton that hands out Dns.SYSTEM, which resolves names through InetAddress.getAllByName
 * without any custom mapping.
 */
package com.zaltatro.common.network;

import okhttp3.Dns;

/**
 * Supplies the name lookup every built client uses: the system resolver.
 */
public class DnsProvider {
    private static final DnsProvider instance = new DnsProvider();
    private final Dns dns = Dns.SYSTEM;

    public static DnsProvider getInstance() {
        return instance;
    }

    public Dns getDns() {
        return dns;
    }
}
