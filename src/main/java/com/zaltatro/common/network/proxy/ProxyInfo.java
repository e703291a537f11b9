/*
 * Pairs an Apache HttpHost with optional credentials in final fields; requiresAuth depends only on
 * whether credentials were given.
 */
package com.zaltatro.common.network.proxy;

import org.apache.http.HttpHost;

/**
 * A proxy host and, when it asks for them, the credentials to send.
 */
public class ProxyInfo {
    private final HttpHost host;
    private final ProxyCredentials credentials;

    public ProxyInfo(HttpHost host, ProxyCredentials credentials) {
        this.host = host;
        this.credentials = credentials;
    }

    public HttpHost getHost() {
        return host;
    }

    /**
     * Any non-null credentials object counts, even one whose username and password are both null.
     */
    public boolean requiresAuth() {
        return credentials != null;
    }

    public ProxyCredentials getCredentials() {
        return credentials;
    }

    @Override
    public int hashCode() {
        // Hashes only the host, so instances with the same host but different credentials share a
        // hash code, and a null host hashes to 0.
        return host == null ? 0 : host.hashCode();
    }

    public static class ProxyCredentials {
        private final String username;
        private final String password;

        public ProxyCredentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
