/*
 * Generic answer holder; T is each call's payload type, and data stays null when it is not set.
 */
package com.zaltatro.common.entity;

/**
 * The envelope of every SV-API answer: status 1 is success; otherwise errcode and error say why.
 */
public class BaseResponse<T> {
    public int status;
    public int errcode;
    public String error;
    public T data;
}
