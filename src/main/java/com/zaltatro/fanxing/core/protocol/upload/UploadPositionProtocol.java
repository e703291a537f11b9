/*
 * Sends a log file's name and key by GET and types the answer as LogUploadPositionMsg;
 * FileUploadProtocol sends the same name and key with each block.
 */
package com.zaltatro.fanxing.core.protocol.upload;

import android.content.Context;
import com.zaltatro.fanxing.core.common.logger.entity.LogUploadPositionMsg;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks from which position the server wants the log file.
 */
public class UploadPositionProtocol extends HttpProtocol {

    public UploadPositionProtocol(Context context) {
        super(context);
    }

    /**
     * No position is sent; the request carries only the file name and the key.
     */
    public void reportUploadPosition(String fileName, long key, TypedObjectCallback<LogUploadPositionMsg> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("fileName", fileName);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("/log/upload/position", params, callback);
    }
}
