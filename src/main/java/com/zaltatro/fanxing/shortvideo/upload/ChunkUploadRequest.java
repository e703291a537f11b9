/*
 * Uploads one part of a multipart upload and decides, through retries and a progress query,
 * whether that part counts as stored. The caller loads a part with setChunkData and calls
 * uploadChunk. uploadChunk posts the bytes to the host's multipart upload endpoint, then reads the
 * UploadResponseHandler's success flag, status code and body. Transport failures are counted in
 * retryCount, which lasts across recursive retries and is reset on success or once maxRetryCount
 * is exceeded. The outcome is an UploadResult exposed as UploadInfo.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.upload.model.BaseUpload;
import com.zaltatro.shortvideo.common.upload.model.UploadInfo;
import com.zaltatro.shortvideo.common.upload.model.UploadWrapper;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分片上传
 */
public class ChunkUploadRequest extends UploadWrapper {
    private String uploadAuth;
    private String fileName;

    private int partNumber;
    /**
     * Read by ChunkResponseHandler; uploadChunk does not call it.
     */
    UploadCallback<UploadInfo> listener;
    private byte[] chunkData;
    private int chunkLength;
    /**
     * End offset of the part within the file, compared with the total length the server reports
     * for the upload.
     */
    private long chunkOffset;

    /**
     * 重试次数
     */
    private int maxRetryCount = 3;

    /**
     * Consecutive transport failures for the current part, kept as a field so recursive calls
     * share it.
     */
    int retryCount = 0;

    private final String host;
    private final long uploadId;

    public ChunkUploadRequest(BaseUpload upload) {
        super(upload);
        this.uploadAuth = upload.auth;
        this.fileName = upload.fileName;
        this.host = upload.host;
        this.uploadId = upload.uploadId;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * data must not be null, and its whole length becomes the part length.
     */
    public void setChunkData(byte[] data, int number, long chunkOffset) {
        this.chunkData = data;
        this.chunkLength = data.length;
        this.partNumber = number;
        this.chunkOffset = chunkOffset;
    }

    public UploadInfo uploadChunk(RetryCallback retryCallback) {
        ByteArrayInputStream byteInputS = new ByteArrayInputStream(chunkData, 0, chunkLength);
        InputStreamEntity entity = new InputStreamEntity(byteInputS, byteInputS.available());

        final Header[] headers = {new BasicHeader("Host", host),
                new BasicHeader("Authorization", uploadAuth)};
        RequestParams requestParams = new RequestParams();

        String urlString = "https://" + host + "/multipart/upload";
        requestParams.put("filename", fileName);
        requestParams.put("bucket", "chlvideo");
        requestParams.put("partnumber", partNumber);
        requestParams.put("upload_id", uploadId + "");
        // All identifiers travel in the query string; the entity carries only the raw part bytes.
        urlString += "?" + requestParams.toString();
        //upload file to bss by part
        UploadResult result = null;
        UploadResponseHandler chunkResponseHandler = new UploadResponseHandler();
        try {
            com.zaltatro.fanxing.core.common.http.HttpUtils2.post(AppManager.getApplication(), urlString, headers, entity, null, chunkResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = new UploadResult();
        if (chunkResponseHandler.success) {
            retryCount = 0;
            // A transport success with an empty body is a failure whose error code is the HTTP
            // status.
            if (TextUtils.isEmpty(chunkResponseHandler.responseBody)) {
                result.success = false;
                result.errorCode = chunkResponseHandler.statusCode;
                result.response = chunkResponseHandler.responseBody;
            } else {
                // parseErrorCode returns 0 for a body that isn't JSON or lacks error_code, so such
                // a body is taken as success.
                int errorCode = parseErrorCode(chunkResponseHandler.responseBody);
                if (errorCode == 0) {
                    UploadResponse trt = JsonUtils2.fromJson(chunkResponseHandler.responseBody, UploadResponse.class);
                    result.success = true;
                    result.errorCode = trt.getError_code();
                    result.response = chunkResponseHandler.responseBody;
                } else {
                    result.success = false;
                    result.errorCode = errorCode;
                    result.response = chunkResponseHandler.responseBody;
                }
            }
        } else {
            retryCount++;
            // With the default maxRetryCount of 3, the fourth consecutive failure returns a result
            // with success false, error code 0 and a null response.
            if (retryCount > maxRetryCount) {
                retryCount = 0;
                return result;
            }
            FxLog.debug("==TaskLog==", " retryCount =" + retryCount);
            ChunkQueryHelper.QueryResult queryPartNumber = ChunkQueryHelper.queryPartNumber(upload, "chlvideo");
            // The part counts as stored when the server reports this part number and a total
            // length equal to the part's end offset; for example, part 3 ending at byte 300000
            // needs partnumber 3 and total_length 300000.
            if (queryPartNumber != null && queryPartNumber.isSuccess() && queryPartNumber.partNumber == partNumber && queryPartNumber.totalLength == chunkOffset) {
                result.errorCode = 0;
                result.success = true;
                result.response = queryPartNumber.toString();
            } else {
                // A null callback always retries until maxRetryCount is exceeded; a callback
                // returning false ends with the failed result.
                boolean shouldRetry = retryCallback != null ? retryCallback.shouldRetry() : true;
                if (shouldRetry) {
                    return uploadChunk(retryCallback);
                }
            }
        }
        return result;
    }

    /**
     * Any JSONException, including a missing key, yields 0.
     */
    private int parseErrorCode(String responseBody) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            result = jsonObject.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "UploadProtocol{" +
                "auth='" + uploadAuth + '\'' +
                ", filename='" + fileName + '\'' +
                ", number=" + partNumber +
                ", length=" + chunkLength +
                '}';
    }

    public interface RetryCallback {
        boolean shouldRetry();
    }

    /**
     * Maps success, response and errorCode onto UploadInfo's isValid, getKey and getPriority;
     * UploadTask2 reads getKey as the error message and getPriority as the error code.
     */
    class UploadResult implements UploadInfo {
        @Override
        public boolean isValid() {
            return success;
        }

        @Override
        public String getKey() {
            return response;
        }

        @Override
        public int getPriority() {
            return errorCode;
        }

        public boolean success;
        public String response;
        public int errorCode;
    }

}
