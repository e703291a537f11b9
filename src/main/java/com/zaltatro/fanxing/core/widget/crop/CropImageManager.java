/*
 * Turns an image Uri into a CropResult for its file by asking ImagePathResolver with the
 * application context. makeImageList only creates the ImageList that performs this lookup.
 */
package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.net.Uri;

import com.zaltatro.fanxing.modul.setting.upload.ImagePathResolver;
import com.zaltatro.shortvideo.common.base.AppManager;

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
         * The image at a file, media or file-provider Uri, as ImagePathResolver finds its file; null
         * when it finds none.
         */
        public CropResult getImageForUri(Uri uri) {
            // The application context is used rather than one tied to a screen, so the lookup
            // needs no Activity.
            String path = ImagePathResolver.getPath(AppManager.getApplication(), uri);
            return path == null ? null : new CropResult(path);
        }
    }
}
