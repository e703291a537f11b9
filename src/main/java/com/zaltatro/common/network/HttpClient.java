/*
 * HttpClient and ResponseHook declare no methods; only QueryHook asks a protocol two yes-or-no
 * questions about hooking its query.
 */
package com.zaltatro.common.network;

/**
 * A client that sends protocol requests; its protocols hook into the query and the response
 * through the nested interfaces.
 */
public interface HttpClient {

    /**
     * Lets a protocol ask for its query string to be hooked.
     */
    interface QueryHook {
        boolean isHookEnabled();

        boolean isHookForced();
    }

    /**
     * Marks a protocol that receives the response.
     */
    interface ResponseHook {
    }
}
