package com.zaltatro.common.network.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;

public class ProxyRoutes {

    /**
     * An HTTP proxy at host, or a direct connection when there is no host.
     */
    public static Proxy createProxy(ProxyInfo info, HttpHost host) {
        if (host == null) {
            return Proxy.NO_PROXY;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host.getHostName(), host.getPort()));
    }
}
