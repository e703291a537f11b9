/*
 * Adds a request variant that takes a request mode in place of the force-refresh flag, alongside
 * the inherited one.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * A protocol that loads a list a page at a time, also with a request mode.
 */
public interface PageProtocol extends RequestProtocol {
    void request(int page, int pageSize, int requestMode, ProtocolCallbacks.ListProtocolCallback<?> callback);
}
