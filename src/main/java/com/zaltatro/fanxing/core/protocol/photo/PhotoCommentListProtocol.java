/*
 * Requests one page of a photo's comments by GET and hands the parsed list and total count to a
 * CountListCallback of PhotoCommentInfo.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the comments of a photo, a page at a time, with their total count.
 */
public class PhotoCommentListProtocol extends HttpProtocol {

    public PhotoCommentListProtocol(Context context) {
        super(context);
    }

    /**
     * page and pageSize pass through unchecked, and isSelf is sent as 1 or 0 rather than a JSON
     * boolean, so true becomes isSelf=1.
     */
    public void getCommentList(int photoId, int page, int pageSize, boolean isSelf, CountListCallback<PhotoCommentInfo> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("isSelf", isSelf ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("/photo/comment/list", params, callback);
    }
}
