/*
 * Holds the host a request went through; toString prints only that host.
 */
package com.zaltatro.fanxing.core.ack.entity;

/**
 * The netgate a request was sent through.
 */
public class NetgateEntity {
    public String host;

    @Override
    public String toString() {
        return "NetgateEntity{host='" + host + "'}";
    }
}
