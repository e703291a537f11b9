/*
 * Checked exception that carries only the caller's detail message.
 */
package com.zaltatro.gdxanim.exception;

public class GiftConfigException extends Exception {

    public GiftConfigException(String detailMessage) {
        super(detailMessage);
    }
}
