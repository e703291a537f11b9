package com.zaltatro.common.network;

import okhttp3.Dns;

/**
 * Supplies the name lookup every built client uses; the system resolver unless replaced.
 */
public class ClientConfigProvider {
    private static final ClientConfigProvider instance = new ClientConfigProvider();
    private volatile Dns config = Dns.SYSTEM;

    public static ClientConfigProvider getInstance() {
        return instance;
    }

    public Dns getConfig() {
        return config;
    }
}
