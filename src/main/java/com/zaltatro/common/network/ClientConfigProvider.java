package com.zaltatro.common.network;

import okhttp3.Dns;

/**
 * Supplies the name lookup every built client uses: the system resolver.
 */
public class ClientConfigProvider {
    private static final ClientConfigProvider instance = new ClientConfigProvider();
    private final Dns config = Dns.SYSTEM;

    public static ClientConfigProvider getInstance() {
        return instance;
    }

    public Dns getConfig() {
        return config;
    }
}
