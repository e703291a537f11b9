package com.zaltatro.common.network;

/**
 * Types shared by the request and response side.
 */
public class NetworkTypes {

    /**
     * Kind of result a parser produces.
     */
    public static class ResultType {
    }
}
