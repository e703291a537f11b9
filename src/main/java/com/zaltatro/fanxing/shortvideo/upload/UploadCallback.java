/*
 * Result callback: a failure with code, headers, message and cause, or a typed success.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import org.apache.http.Header;

public interface UploadCallback<T> {
    public void onFailure(int errorCode, Header[] headers, String msg, Throwable t);

    public void onSuccess(T response);
}
