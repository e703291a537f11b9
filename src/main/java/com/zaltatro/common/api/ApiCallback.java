package com.zaltatro.common.api;

import com.zaltatro.common.entity.BaseResponse;

/**
 * The callback name some older screens import; it is common.net.ApiCallback.
 */
public abstract class ApiCallback<T extends BaseResponse> extends com.zaltatro.common.net.ApiCallback<T> {
}
