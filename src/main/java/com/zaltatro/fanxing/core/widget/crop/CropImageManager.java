package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the image files behind the Uris that the gallery, camera and crop screens return.
 */
public class CropImageManager {

    public static ImageList makeImageList(ContentResolver resolver, Uri uri, int sort) {
        return new ImageList(resolver);
    }

    public static class ImageList {
        private final ContentResolver resolver;

        ImageList(ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * The image at a file or media Uri; null when the Uri names no file.
         */
        public CropResult getImageForUri(Uri uri) {
            if (uri == null) {
                return null;
            }
            if ("file".equals(uri.getScheme())) {
                return new CropResult(uri.getPath());
            }
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return new CropResult(cursor.getString(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }
}
