/*
 * Stores credentials under "host:port" keys and hands them out only for proxy challenges; all
 * other challenges get null.
 */
package com.zaltatro.common.network.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide authenticator that answers proxy challenges with the credentials stored for that
 * proxy host and port.
 */
public class ProxyAuthenticator extends Authenticator {
    private static final ProxyAuthenticator instance = new ProxyAuthenticator();
    private final Map<String, PasswordAuthentication> credentials = new HashMap<>();

    public static ProxyAuthenticator getInstance() {
        return instance;
    }

    /**
     * A later call for the same host and port replaces the earlier entry; a null password becomes
     * an empty char array.
     */
    public synchronized void setCredentials(String host, int port, String username, String password) {
        credentials.put(host + ":" + port,
                new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray()));
    }

    @Override
    protected synchronized PasswordAuthentication getPasswordAuthentication() {
        // Non-proxy requests get null, so origin servers never receive these credentials.
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        // Keys must match exactly: credentials set for host "p" and port 8080 are found only under
        // "p:8080", and an unknown pair returns null.
        return credentials.get(getRequestingHost() + ":" + getRequestingPort());
    }
}
