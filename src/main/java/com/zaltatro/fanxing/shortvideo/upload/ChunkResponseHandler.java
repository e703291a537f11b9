/*
 * Turns the text response of a chunk post into a callback on the owning ChunkUploadRequest's
 * listener. Transport failures and bodies with a nonzero error_code go to onFailure, while a zero
 * error_code yields an UploadResult passed to onSuccess. The request field must be set before any
 * callback runs.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ChunkResponseHandler extends TextHttpResponseHandler {

    ChunkUploadRequest request;

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (request.listener != null) {
            request.listener.onFailure(statusCode, headers, responseBody, error);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // getInt throws when error_code is missing, so such bodies take the JSONException path
            // and are reported as failures with null headers and a null error.
            final int error_code = jsonObject.getInt("error_code");
            if (error_code != 0) {
                request.listener.onFailure(statusCode, null, responseBody, null);
            } else {
                // The result is an inner instance bound to request, and its success flag mirrors
                // the error code read again through UploadResponse.
                ChunkUploadRequest.UploadResult result = request.new UploadResult();
                if (TextUtils.isEmpty(responseBody)) {
                    result.success = false;
                    result.response = responseBody;
                } else {
                    UploadResponse trt = JsonUtils2.fromJson(responseBody, UploadResponse.class);
                    if (trt.getError_code() == 0) {
                        result.success = true;
                        result.response = responseBody;
                    } else {
                        result.success = false;
                        result.response = responseBody;
                    }
                }
                request.listener.onSuccess(result);
            }
        } catch (JSONException e1) {
            request.listener.onFailure(statusCode, null, responseBody, null);
            e1.printStackTrace();
        }
    }

}
