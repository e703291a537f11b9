/*
 * Opens a multipart upload. The file name, its extension, a fixed bucket, the logged-in user id,
 * app and version values, authorization and ssl=1 go in the query string, and authorization is
 * also sent as a header. initiate() returns the handler that receives the response.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class MultipartInitiateRequest {
    private String fileName;
    private String authorization;

    public MultipartInitiateRequest(String authorization, String fileName) {
        this.authorization = authorization;
        this.fileName = fileName;
    }

    public UploadResponseHandler initiate() {
        Header[] headers = new Header[]{
                new BasicHeader("Host", "bigupload.example"),
                new BasicHeader("Authorization", authorization)
        };

        RequestParams params = new RequestParams();
        params.put("filename", fileName);
        params.put("bucket", "chlvideo");
        String extension = "";
        try{
            // For "clip.mp4" this gives "mp4"; a name without a dot yields the whole name, since
            // lastIndexOf returns -1, and only a null name leaves the empty default.
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        params.put("extendname", extension);
        params.put("userid", LoginSession.getUserId());
        params.put("appid", "YOUR_APP_ID");
        params.put("version", 23000);
        params.put("authorization", authorization);
        params.put("ssl",1);

        String url = "https://bigupload.example/multipart/initiate?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpUtils2.post(AppManager.getApplication(), url, headers, null, handler);
        return handler;
    }
}
