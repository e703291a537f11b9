/*
 * Implementations receive a bare host name and return true to apply the allowed-host retry
 * settings.
 */
package com.zaltatro.common.network;

/**
 * Decides whether a host gets the retry settings of the allowed hosts.
 */
public interface HostFilter {
    boolean isAllowed(String host);
}
