/*
 * Launches the camera app to write a photo into a file, and builds the system crop intent that
 * writes its result back over a file. startCameraWithPath records the path in the shared static
 * imagePath, and createCropIntent later reads imagePath as its output, so the camera must be
 * started, or imagePath set, before a crop intent is built. A pending flag stored in
 * SharedPreferences marks an outstanding capture; it outlives the activity, and nothing in this
 * class clears it, so the caller must call setCameraPending with false. CropOptions carries the
 * crop settings and can travel through a Parcel.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUriUtil;

import java.io.File;

/**
 * Taking a picture with the camera app and cropping it with the system crop screen. A capture
 * goes to imagePath (DEFAULT_CAMERA_PATH unless a path is given); its result comes back with
 * request code 12 when it is to be cropped, else 15.
 */
public class TakingUserImageUtil {
    public static final String DEFAULT_CAMERA_PATH = AppConfig.svRootDir + "camera_temp.jpg";
    /**
     * Every caller shares this value, and each startCameraWithPath overwrites it; createCropIntent
     * writes its crop output to whatever path it holds at that moment.
     */
    public static String imagePath = DEFAULT_CAMERA_PATH;

    /**
     * Returns the fixed default path, not imagePath, so it names a different file from the last
     * capture whenever a custom path was given.
     */
    public static String getImageUri() {
        return DEFAULT_CAMERA_PATH;
    }

    public static String getPhotoConfig() {
        return DEFAULT_CAMERA_PATH;
    }

    public static void startCamera(Activity activity, boolean needCrop) {
        startCameraWithPath(activity, needCrop, false, DEFAULT_CAMERA_PATH);
    }

    /**
     * frontCamera asks the camera app for the front lens.
     */
    public static void startCameraWithPath(Activity activity, boolean needCrop, boolean frontCamera, String path) {
        imagePath = path;
        File file = new File(path);
        // mkdirs creates the whole folder chain so the camera app can write the file; its result
        // is ignored, and a bare file name has no parent to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is exposed through FileUriUtil.getFileUri, and the write grant lets the camera
        // app, which runs in another process, write to that uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getFileUri(AppManager.getApplication(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (frontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        // The flag is set before the launch and is written asynchronously by apply.
        setCameraPending(activity, true);
        // Example: needCrop true comes back with request code 12 and false with 15, so the
        // caller's onActivityResult must branch on both codes.
        activity.startActivityForResult(intent, needCrop ? 12 : 15);
    }

    public static boolean isCameraPending(Context context) {
        // Reads false when nothing has ever been stored.
        return context.getSharedPreferences("taking_image", Context.MODE_PRIVATE).getBoolean("camera_pending", false);
    }

    public static void setCameraPending(Context context, boolean pending) {
        context.getSharedPreferences("taking_image", Context.MODE_PRIVATE).edit().putBoolean("camera_pending", pending).apply();
    }

    /**
     * The crop screen for the image the caller sets as the intent's data.
     */
    public static Intent createCropIntent(Context context, CropOptions options) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        if (options != null) {
            // Aspect extras are sent only when free is false, so free cropping leaves the ratio to
            // the user.
            if (!options.free) {
                intent.putExtra("aspectX", options.aspectX);
                intent.putExtra("aspectY", options.aspectY);
            }
            // Output size is sent only when both values are positive; getFreeCropOptions passes
            // zeros, so a free crop keeps the size the user selects.
            if (options.outputX > 0 && options.outputY > 0) {
                intent.putExtra("outputX", options.outputX);
                intent.putExtra("outputY", options.outputY);
            }
        }
        // return-data false asks for the cropped image in the output file rather than inside the
        // returned intent.
        intent.putExtra("return-data", false);
        // The output is imagePath, so cropping a fresh camera capture overwrites the captured file
        // itself.
        Uri output = FileUriUtil.getFileUri(context, new File(imagePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grants below reach the data and the clip: the clip carries the output for the crop app to write.
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Square crop for an avatar.
     */
    public static CropOptions getCropParams(Context context) {
        // Example: a 1:1 aspect and a 400 by 400 output, so any square the user picks is scaled to
        // 400x400 pixels.
        return new CropOptions(false, 1, 1, 400, 400);
    }

    public static CropOptions getFreeCropOptions(Context context) {
        return new CropOptions(true, 0, 0, 0, 0);
    }

    public static class CropOptions implements Parcelable {
        public final boolean free;
        public final int aspectX;
        public final int aspectY;
        public final int outputX;
        public final int outputY;

        public CropOptions(boolean free, int aspectX, int aspectY, int outputX, int outputY) {
            this.free = free;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.outputX = outputX;
            this.outputY = outputY;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: free as 1 or 0, then aspectX,
         * aspectY, outputX and outputY; changing one order without the other mixes up the fields.
         */
        protected CropOptions(Parcel in) {
            this(in.readInt() == 1, in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(free ? 1 : 0);
            dest.writeInt(aspectX);
            dest.writeInt(aspectY);
            dest.writeInt(outputX);
            dest.writeInt(outputY);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
            @Override
            public CropOptions createFromParcel(Parcel in) {
                return new CropOptions(in);
            }

            @Override
            public CropOptions[] newArray(int size) {
                return new CropOptions[size];
            }
        };
    }
}
