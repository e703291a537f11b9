/*
 * Sends the closing request of a multipart upload to the given host. The upload id, part number,
 * file name, md5 and a fixed bucket go in the query string, authorization goes in a header, and no
 * body is sent. complete() returns the handler that will hold the status and body once the
 * response arrives.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class MultipartCompleteRequest {
    private String fileName;
    private String authorization, host, md5, uploadId;
    private int partNumber;

    public MultipartCompleteRequest(String host, String uploadId, String authorization, String fileName, int partNumber, String md5) {
        this.authorization = authorization;
        this.host = host;
        this.fileName = fileName;
        this.partNumber = partNumber;
        this.md5 = md5;
        this.uploadId = uploadId;
    }

    public UploadResponseHandler complete() {
        Header[] headers = new Header[]{
                new BasicHeader("Host", host),
                new BasicHeader("Authorization", authorization)
        };

        RequestParams params = new RequestParams();
        // The same host string is used for the URL and for the Host header.
        String url = "https://" + host + "/multipart/complete";
        params.put("filename", fileName);
        params.put("bucket", "chlvideo");
        params.put("partnumber", partNumber);
        params.put("upload_id", uploadId);
        params.put("md5", md5);
        url =  url + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpUtils2.post(AppManager.getApplication(), url, headers, null, handler);
        return handler;
    }
}
