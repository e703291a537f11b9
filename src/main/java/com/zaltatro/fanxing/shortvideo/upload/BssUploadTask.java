/*
 * Uploads one in-memory byte array in a single POST. The bytes form the request body, and the
 * authorization string goes both in a header and in the query string. The file name, the
 * extension, a fixed bucket and use_ext=1 also go in the query string. upload() returns the
 * UploadResponseHandler it posted with; its fields keep their defaults until the response has been
 * delivered.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class BssUploadTask {
    private String fileName;
    private String extension;
    private String authorization;
    private byte[] data;

    public BssUploadTask(String authorization, String fileName, String extension, byte[] data) {
        this.authorization = authorization;
        this.fileName = fileName;
        this.extension = extension;
        this.data = data;
    }

    public UploadResponseHandler upload() {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // ByteArrayInputStream.available() is the count of unread bytes, here data.length, so the
        // whole array is declared as the content length.
        InputStreamEntity entity = new InputStreamEntity(bais, bais.available());
        Header[] headers = new Header[]{
                new BasicHeader("Host", "upload.example"),
                new BasicHeader("Authorization", authorization)
        };

        RequestParams params = new RequestParams();
        params.put("filename", fileName);
        params.put("use_ext", 1);
        params.put("bucket", "chlvideoimg");
        params.put("extendname", extension);
        params.put("authorization", authorization);

        String url = "https://upload.example/upload" + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpUtils2.post(AppManager.getApplication(), url, headers, entity, null, handler);
        return handler;
    }
}
