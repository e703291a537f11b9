/*
 * Reads a picture file's EXIF orientation tag and turns it into a rotation in degrees for callers
 * that must turn the bitmap upright.
 */
package com.zaltatro.shortvideo.media.api.effect.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

    /**
     * The clockwise turn (0, 90, 180, 270) that the picture's EXIF data asks for; 0 when unknown.
     */
    public static int getExifOrientation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which falls to the default branch and
            // gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flipped and transposed orientations also end up here, so only pure rotations
                    // give a non-zero result.
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable or missing file makes the ExifInterface constructor throw, which is
            // treated as no rotation.
            return 0;
        }
    }
}
