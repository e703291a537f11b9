/*
 * Sends one block of a log file as JSON: the block's bytes in Base64, next to the file key, name,
 * block offset, whole file size and network type. It goes through HttpProtocol's file-upload
 * request instead of requestGet or requestPost.
 */
package com.zaltatro.fanxing.core.protocol.upload;

import android.content.Context;
import android.util.Base64;
import com.zaltatro.fanxing.core.common.logger.entity.LogFileUploadMsg;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one block of a log file (Base64 in "data") from the given position.
 */
public class FileUploadProtocol extends HttpProtocol {

    public FileUploadProtocol(Context context) {
        super(context);
    }

    public void uploadFile(long key, String fileName, long position, long fileSize, int netType, byte[] data,
                           TypedObjectCallback<LogFileUploadMsg> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", key);
            params.put("fileName", fileName);
            params.put("position", position);
            params.put("fileSize", fileSize);
            params.put("netType", netType);
            // NO_WRAP keeps the encoding free of line breaks inside the JSON string; every 3 bytes
            // of the block become 4 characters.
            params.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestFileUpLoadSync("/log/upload/file", params, callback);
    }
}
