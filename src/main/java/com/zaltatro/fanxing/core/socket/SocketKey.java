/*
 * Lets a host and port pair act as a key in hash maps and sets. Equality and hashing use only host
 * and port, and a null host matches only another null host.
 */
package com.zaltatro.fanxing.core.socket;

public class SocketKey {
    public final String host;
    public final int port;
    /**
     * Mutable and left out of equals and hashCode, so changing it never alters which key a
     * SocketKey matches.
     */
    public int index;

    public SocketKey(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SocketKey socketKey = (SocketKey) obj;

        if (port != socketKey.port) {
            return false;
        }
        return host != null ? host.equals(socketKey.host) : socketKey.host == null;

    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;

        // Example: host "a" (hash 97) with port 80 gives 31 * 97 + 80 = 3087.
        return 31 * result + port;
    }
}
