package com.zaltatro.common.net;

import com.zaltatro.common.entity.BaseResponse;

/**
 * The callback name some screens use; it handles answers exactly as ResponseCallback does.
 */
public abstract class ApiCallback<T extends BaseResponse> extends ResponseCallback<T> {
}
