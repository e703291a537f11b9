/*
 * Contract for one retry mode in a chain, linked through getNext, carrying its request parameters.
 */
package com.zaltatro.fanxing.core.ack.retry;

import com.zaltatro.fanxing.core.ack.entity.RetryExtraParam;

/**
 * 网络请求重试
 *
 */
public interface RetryMode {

	int getRetryCount();

	int handleException(Exception e);

	void handleSuccess();

	int getType();

	RetryMode getNext();

	RetryExtraParam getExtraParam();
}
