/*
 * Asks the upload host how far a multipart upload has got, returning the last part number and the
 * total stored length it reports. queryPartNumber builds a QueryHandler, which puts bucket, file
 * name and upload id into request parameters and Host and Authorization into headers. It then
 * sends a GET to the partnumber query endpoint and returns the handler's QueryResult. The
 * handler's onSuccess callback fills that result from the JSON body. ChunkUploadRequest uses this
 * after a failed chunk post to decide whether the part actually landed.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.shortvideo.common.upload.model.BaseUpload;
import com.zaltatro.shortvideo.common.util.KgmvLog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chunk Query
 *
 */
public class ChunkQueryHelper {

    /**
     * Returns null only for a null upload; otherwise it always returns a QueryResult, whose fields
     * stay at zero unless a parsable body reached onSuccess.
     */
    public static QueryResult queryPartNumber(BaseUpload upload,
            String bucket) {
        if (upload == null) {
            return null;
        }
        return new QueryHandler(upload, bucket).execute();
    }

    public static class QueryResult {
        public int status;
        public int errorCode;
        public int partNumber;
        public int totalLength;

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", errorCode=" + errorCode +
                    ", partNumber='" + partNumber + '\'' +
                    ", totalLenth='" + totalLength + '\'' +
                    '}';
        }

        /**
         * Only a status of exactly 1 counts, so the default 0 left by a failed or unparsed request
         * reads as not successful.
         */
        public boolean isSuccess() {
            return status == 1;
        }

        /**
         * Missing keys read as 0 through optInt, and a missing data object leaves partNumber and
         * totalLength as they were.
         */
        public void parseFrom(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            status = jsonObject.optInt("status");
            errorCode = jsonObject.optInt("error_code");

            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
                partNumber = jsonData.optInt("partnumber");
                totalLength = jsonData.optInt("total_length");
            }

            if (KgmvLog.traceEnabled) {
                KgmvLog.debug("upload json=" + this);
            }
        }
    }

    private static class QueryHandler extends TextHttpResponseHandler {
        RequestParams params = new RequestParams();

        Header[] headers = null;
        QueryResult result = new QueryResult();
        private BaseUpload upload;

        /**
         * Host and auth are sent as headers, so the query uses the same upload.auth credential as
         * the chunk posts.
         */
        public QueryHandler(BaseUpload upload, String bucket) {
            this.upload = upload;
            params.put("bucket", bucket);
            params.put("filename", upload.fileName);
            params.put("upload_id", upload.uploadId);

            headers = new Header[]{new BasicHeader("Host", upload.host),
                    new BasicHeader("Authorization", upload.auth)};
        }

        /**
         * The result object is returned as it stands after the GET call and holds parsed values
         * only if onSuccess has run by then.
         */
        public QueryResult execute() {
            HttpUtils2.getWithHeaders(null, buildUrl(), headers, params, this);
            return result;
        }

        public String buildUrl() {
            return "https://" + upload.host + "/multipart/query/partnumber";
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            // A body that is not JSON is logged and ignored, leaving the result at its defaults.
            try {
                JSONObject json = new JSONObject(responseBody);
                result.parseFrom(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failure leaves the result at its defaults, so isSuccess is false for the caller.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody,
                Throwable throwable) {
        }
    }
}
