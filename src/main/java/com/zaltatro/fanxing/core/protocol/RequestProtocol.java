/*
 * Implementers load the given page and size and report the items and the more-pages flag through a
 * ListProtocolCallback.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * A protocol that loads a list a page at a time.
 */
public interface RequestProtocol {
    void request(boolean forceRefresh, int page, int pageSize, ProtocolCallbacks.ListProtocolCallback<?> callback);
}
