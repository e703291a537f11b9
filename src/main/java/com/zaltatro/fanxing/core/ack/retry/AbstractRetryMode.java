/*
 * Shared base for chained retry modes: it keeps the extra request parameters and the next mode
 * given at construction and returns them, while subclasses supply the retry count, type and
 * exception handling.
 */
package com.zaltatro.fanxing.core.ack.retry;

import com.zaltatro.fanxing.core.ack.entity.RetryExtraParam;

/**
 *
 * 重试行为的抽象类
 *
 */
public abstract class AbstractRetryMode implements RetryMode {

	protected Exception lastException;
	protected boolean retried = false;
	protected RetryExtraParam extraParam;

	protected RetryMode next;

	protected AbstractRetryMode(RetryExtraParam extraParam, RetryMode next) {
		this.extraParam = extraParam;
		this.next = next;
	}

	@Override
	public RetryMode getNext() {
		return next;
	}

	@Override
	public RetryExtraParam getExtraParam() {
		return extraParam;
	}

	@Override
	public String toString() {
		return "AbstractHttpRetryMode{" +
				"mRetryExtraParam=" + extraParam +
				", mType=" + getType() +
				'}';
	}
}
