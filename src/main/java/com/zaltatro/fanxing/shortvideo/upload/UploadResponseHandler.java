/*
 * Keeps the outcome of one text HTTP response in public fields for the caller to read. Until a
 * callback runs, statusCode is -1, responseBody is null and success is false.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class UploadResponseHandler extends TextHttpResponseHandler {
    public int statusCode = -1;
    public String responseBody = null;
    public boolean success = false;

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
        success = false;
        this.statusCode = statusCode;
        this.responseBody = responseString;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        success = true;
        this.statusCode = statusCode;
        this.responseBody = responseString;
    }
}
