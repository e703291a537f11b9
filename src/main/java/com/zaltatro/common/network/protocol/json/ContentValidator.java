/*
 * Implementations check raw bytes and report which content type they recognize.
 */
package com.zaltatro.common.network.protocol.json;

/**
 * Tells whether response bytes hold content of one type.
 */
public interface ContentValidator {
    boolean isJson(byte[] data);

    int getType();
}
