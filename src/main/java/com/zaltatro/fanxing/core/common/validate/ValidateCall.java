/*
 * An immutable rule read by StringValidate.validate; args is the varargs array as passed, so its
 * length must match the check's parameter count.
 */
package com.zaltatro.fanxing.core.common.validate;

/**
 * One rule for StringValidate: the name of a StringValidate check, its arguments, the check
 * result that breaks the rule (true unless given) and the value, usually a message resource, to
 * report when it does.
 */
public class ValidateCall<T> {
    public final boolean failWhen;
    public final String method;
    public final T value;
    public final Object[] args;

    public ValidateCall(String method, T value, Object... args) {
        this(true, method, value, args);
    }

    /**
     * Example: new ValidateCall(false, "validateLength", res, text, 2, 10) reports res when text
     * is not 2 to 10 characters long.
     */
    public ValidateCall(boolean failWhen, String method, T value, Object... args) {
        this.failWhen = failWhen;
        this.method = method;
        this.value = value;
        this.args = args;
    }
}
