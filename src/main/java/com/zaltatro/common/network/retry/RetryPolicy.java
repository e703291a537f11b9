package com.zaltatro.common.network.retry;

/**
 * One retry rule a protocol carries.
 */
public class RetryPolicy {
}
