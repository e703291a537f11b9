/*
 * Holds one ProxyInfo, which may be null, fixed at construction and with no setter.
 */
package com.zaltatro.common.network.proxy;

/**
 * The proxy setting a request is sent with; no proxy info means a direct connection.
 */
public class ProxyConfig {
    private final ProxyInfo proxyInfo;

    public ProxyConfig(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    public ProxyInfo getProxyInfo() {
        return proxyInfo;
    }
}
