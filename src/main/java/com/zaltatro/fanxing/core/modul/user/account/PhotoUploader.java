/*
 * Turns a bitmap or a file into bytes plus a file type, then hands them to ImageUploadProtocol for
 * the given bucket. The protocol's three outcomes are mapped onto the two-method UploadCallback.
 * Bitmaps are encoded in memory as JPEG or PNG. Files are read whole, and their extension becomes
 * the type. On success the callback receives the size in bytes of exactly what was sent.
 */
package com.zaltatro.fanxing.core.modul.user.account;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.fanxing.core.protocol.photo.ImageUploadProtocol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Uploads one picture into an image bucket of the server (ccuserlogo, ccuseralbum, ...). On
 * success the callback gets the stored file name, its path "/v2/bucket/name" and the size sent.
 */
public class PhotoUploader {
    private final Context context;

    public interface UploadCallback {
        void onSuccess(String fileName, String path, long fileSize);

        void onFailure(Integer code, String message);
    }

    public PhotoUploader(Context context) {
        this.context = context;
    }

    /**
     * compress sends a JPEG of quality 80 instead of a lossless PNG. The upload protocol takes no
     * option for the second flag (the album and avatar pass true, reports false), so it is not
     * read.
     */
    public void uploadBitmap(String bucket, Bitmap bitmap, boolean compress, boolean publicImage, UploadCallback callback) {
        // A missing or recycled bitmap fails at once without a request, with no error code.
        if (bitmap == null || bitmap.isRecycled()) {
            callback.onFailure(null, "no image");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The type passed on always matches the format encoded here: "jpg" for JPEG at quality 80,
        // "png" for PNG at 100.
        bitmap.compress(compress ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, compress ? 80 : 100, out);
        upload(bucket, compress ? "jpg" : "png", out.toByteArray(), callback);
    }

    public void uploadFile(String bucket, File file, boolean compress, boolean publicImage, UploadCallback callback) {
        byte[] data;
        try {
            // The whole file is held in memory before upload. An unreadable or missing file gives
            // the same failure as a missing bitmap.
            data = readFile(file);
        } catch (IOException e) {
            callback.onFailure(null, "no image");
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The type is the text after the last dot: "photo.jpeg" gives "jpeg" and "a.b.png" gives
        // "png". A name with no dot is sent as "jpg".
        upload(bucket, dot >= 0 ? name.substring(dot + 1) : "jpg", data, callback);
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The finally block closes the stream even when a read throws.
            in.close();
        }
    }

    private void upload(final String bucket, String type, final byte[] data, final UploadCallback callback) {
        // A new protocol instance is made for every upload, so concurrent uploads share no request
        // state.
        new ImageUploadProtocol(context).uploadImage(bucket, type, data, new ImageUploadProtocol.UploadCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String name = response.optString("filename");
                // The path is built from the bucket and the returned filename. For bucket "b" and
                // filename "x.jpg" it is "/v2/b/x.jpg", and the size is the byte count uploaded.
                callback.onSuccess(name, "/v2/" + bucket + "/" + name, data.length);
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onNetworkError() {
                // A network failure reports both code and message as null, unlike a server error,
                // which carries its code.
                callback.onFailure(null, null);
            }
        });
    }
}
