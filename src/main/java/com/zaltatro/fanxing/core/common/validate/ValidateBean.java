package com.zaltatro.fanxing.core.common.validate;

/**
 * A StringValidate rule whose value is the message shown when it is broken.
 */
public class ValidateBean<T> extends ValidateCall<T> {
    public final T invalidMsg;

    public ValidateBean(String method, T invalidMsg, Object[] args) {
        this(true, method, invalidMsg, args);
    }

    public ValidateBean(boolean failWhen, String method, T invalidMsg, Object[] args) {
        super(failWhen, method, invalidMsg, args);
        this.invalidMsg = invalidMsg;
    }
}
