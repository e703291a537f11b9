/*
 * Turns an activity result from picking an image into a Bitmap and its Uri for one registered
 * listener. onActivityResult sorts results by request code, and deliverImage resolves the Uri
 * through CropImageManager. It uses the bitmap from the resolved entry, or else decodes the
 * entry's file at up to 800 by 800. The listener is called even when no bitmap could be made, and
 * then receives null.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.widget.crop.CropImageManager;
import com.zaltatro.fanxing.core.widget.crop.CropResult;

import java.io.File;

public class PhotoImagePicker {
    private Activity activity;
    private Dialog progressDialog;
    private OnImageSelectedListener callback;

    public PhotoImagePicker(Activity activity) {
        this.activity = activity;
    }

    //设置回调
    public void setCallback(OnImageSelectedListener callback) {
        this.callback = callback;
    }

    //隐藏进度
    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    //回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request 12, a result with no Uri falls back to the file at
            // TakingUserImageUtil.imagePath.
            case 12:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(TakingUserImageUtil.imagePath));
                }
                // No size or max side is known for this path, so zeros are passed.
                this.deliverImage(uri, 0L, 0);
                break;
            case 11:
                // Unlike case 12, there is no fallback path here, so a result without data is skipped.
                if (resultCode == Activity.RESULT_CANCELED || data == null) {
                    break;
                }
                this.deliverImage(data.getData(), data.getLongExtra("key_select_size", 0L), data.getIntExtra("key_select_max_side", 0));
                break;
        }

        // Request 16 is checked after the switch and accepts result codes 18 or 19 rather than
        // RESULT_OK.
        if (requestCode == 16 && (resultCode == 19 || resultCode == 18)) {
            this.deliverImage(data.getData(), data.getLongExtra("key_select_size", 0L), data.getIntExtra("key_select_max_side", 0));
        }

    }

    //解析图片并回调
    private void deliverImage(Uri uri, long size, int maxSide) {
        Bitmap bitmap = null;
        // Builds a one-entry image list for this Uri and takes the entry matching it; a null entry
        // leaves the bitmap null.
        CropResult result = CropImageManager.makeImageList(this.activity.getContentResolver(), uri, 1).getImageForUri(uri);
        if (result != null) {
            Bitmap decoded = result.getBitmap(true);
            if (decoded == null) {
                // Fallback when the entry yields no bitmap: decode from its file path, bounded to
                // 800 by 800.
                bitmap = BitmapUtil.decodeFile(new File(result.getPath()), 800, 800);
            } else {
                bitmap = decoded;
            }
        }

        // With no callback set, the decoded bitmap is simply discarded.
        if (this.callback != null) {
            this.callback.onImageReady(bitmap, uri);
        }
    }

    public interface OnImageSelectedListener {
        void onImageReady(Bitmap bitmap, Uri uri);
    }
}
