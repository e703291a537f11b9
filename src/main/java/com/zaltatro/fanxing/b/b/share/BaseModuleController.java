/*
 * Reads share parameters from a Bundle by fixed keys and turns the Bundle's "image" bitmap into a
 * thumbnail or JPEG bytes for subclasses that implement ShareModule. Subclasses call these getters
 * while sharing. getThumbnail falls back to a bundled drawable when no usable image exists.
 * compressBitmap can recycle its input, so a bitmap passed with autoRecycle true must not be used
 * afterwards. onActivityResult is an empty default for modules that need no result.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.core.share.ShareModule;

import java.io.ByteArrayOutputStream;

public abstract class BaseModuleController implements ShareModule {

    /**
     * Used to load resources and strings, and held for the controller's whole life.
     */
    protected Activity activity;

    public BaseModuleController(Activity activity) {
        this.activity = activity;
    }

    /** 跳转的URL地址 */
    protected String getUrl(Bundle params) {
        return params.getString("url");
    }

    /**
     * Falls back to a fixed default phrase when "title" is missing or empty, so callers always get
     * a non-empty title.
     */
    protected String getTitle(Bundle params) {
        String title = params.getString("title");
        if (TextUtils.isEmpty(title)) {
            title = "我很喜欢，你觉得呢？";
        }
        return title;
    }

    protected String getDescription(Bundle params) {
        return params.getString("desc");
    }

    /** 图片的URL地址 */
    protected String getImageUrl(Bundle params) {
        return params.getString("imgUrl");
    }

    /** 图片的本地存储路径 */
    protected String getImagePath(Bundle params) {
        return params.getString("imgPath");
    }

    /**
     * Always returns a 100x100 bitmap. A non-square image is first center-cropped to its shorter
     * side and then scaled. A null or recycled image yields the default drawable instead.
     */
    protected Bitmap getThumbnail(Bundle params) {
        Bitmap bitmap = getImage(params);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = null;
        } else {
            if (bitmap.getHeight() != bitmap.getWidth()) {
                // Example: a 300x200 image gives length 200 and a crop that starts at x=50, y=0.
                int length = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap output = Bitmap.createBitmap(bitmap,
                        (bitmap.getWidth() - length) / 2,
                        (bitmap.getHeight() - length) / 2, length, length);
                bitmap = output;
            }
            // Scaling happens even for square images, and the result may be the same instance when
            // the size already matches, which the identity checks below handle.
            Bitmap output = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            // The cropped bitmap being replaced by the scaled copy is recycled. The Bundle's own
            // image is never recycled here.
            if (output != bitmap && bitmap != getImage(params)) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
            if (output != bitmap) {
                bitmap = output;
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.a4_);
        }
        return bitmap;
    }

    protected Bitmap getImage(Bundle params) {
        return (Bitmap) params.getParcelable("image");
    }

    /**
     * getInt yields 0 when "type" is absent, and buildMessage treats that as a webpage share.
     */
    protected int getShareType(Bundle params) {
        return params.getInt("type");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Compresses at JPEG quality 100.
     */
    protected static byte[] compressBitmap(Bitmap bitmap, boolean autoRecycle) {
        return compressBitmap(bitmap, 100, autoRecycle);
    }

    /**
     * 按质量参数压缩
     */
    protected static byte[] compressBitmap(Bitmap bitmap, int quality, boolean autoRecycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (autoRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
