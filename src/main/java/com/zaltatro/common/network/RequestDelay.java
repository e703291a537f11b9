/*
 * Plain holder for a host, port, path and delay in milliseconds, filled through setters and read
 * back only through toString.
 */
package com.zaltatro.common.network;

public class RequestDelay {
    /**
     * Starts at -1 until setDelayMillis is called, and toString prints whatever value is held.
     */
    private long delayMillis = -1L;
    private String host;
    private String path;
    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public String toString() {
        return "RequestDelay is " + this.host + ", " + this.port + ", " + this.path + ", " + this.delayMillis;
    }
}
