package com.zaltatro.fanxing.core.common.http;

/**
 * The failure a caller gets when a request needed a verification code and verification failed.
 */
public class VerifyCodeException extends Exception {
}
