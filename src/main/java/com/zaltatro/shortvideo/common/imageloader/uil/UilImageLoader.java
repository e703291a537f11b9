/*
 * Implements the loader on Universal-Image-Loader's shared singleton, which it initialises lazily
 * with default settings. Every request uses memory and disk caching, and wrap adapts the app's
 * listener to the library's. Each public method first checks that the singleton is initialised; if
 * no Application was ever available, it does nothing or reports a failure.
 */
package com.zaltatro.shortvideo.common.imageloader.uil;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

/**
 * 基于 Universal-Image-Loader 的图片加载器（内存与磁盘缓存）。
 */
public class UilImageLoader extends ImageLoader {

    /**
     * 创建时若还没有Application，第一次使用时再用AppManager的Application初始化
     */
    private com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            init(AppManager.getApplication());
        }
        return loader;
    }

    @Override
    public void init(Application application) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Skips a null application and any second init, so repeated calls do nothing.
        if (application != null && !loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(application));
        }
    }

    private DisplayImageOptions options(int defaultRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        // A defaultRes of 0 sets no placeholder for loading, for an empty URL or for failure.
        if (defaultRes != 0) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        return builder.build();
    }

    @Override
    public void displayImage(String url, ImageView imageView, final int width, final int height, int defaultRes, ImageLoadListener listener) {
        // A null view, or a loader that still has no Application, ends the call without any
        // callback.
        if (imageView == null || !loader().isInited()) {
            return;
        }
        // Overrides the size UIL decodes for: a positive width or height wins, otherwise the
        // view's own size is used. For example, width 300 with height 0 decodes for 300 wide by
        // the view's height.
        ImageViewAware aware = new ImageViewAware(imageView) {
            @Override
            public int getWidth() {
                return width > 0 ? width : super.getWidth();
            }

            @Override
            public int getHeight() {
                return height > 0 ? height : super.getHeight();
            }
        };
        // The URL is passed as given; no CDN prefix is added here.
        loader().displayImage(url, aware, options(defaultRes), wrap(listener));
    }

    @Override
    public void loadImage(String url, ImageLoadListener listener) {
        if (!loader().isInited()) {
            if (listener != null) {
                // Reports the failure at once with a null view, since this call has no view.
                listener.onLoadingFailed(url, null, "not initialized");
            }
            return;
        }
        // options(0) sets no placeholders; the bitmap arrives only through the listener.
        loader().loadImage(url, options(0), wrap(listener));
    }

    private static ImageLoadingListener wrap(final ImageLoadListener listener) {
        // A null listener stays null, so UIL runs with no listener.
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Passes only the FailReason type as text, or null when UIL gives no reason.
                listener.onLoadingFailed(imageUri, view, failReason == null ? null : String.valueOf(failReason.getType()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // ImageLoadListener has no cancel callback, so a cancel is reported as a failure
                // with reason "cancelled".
                listener.onLoadingFailed(imageUri, view, "cancelled");
            }
        };
    }

    @Override
    public MemoryCache getMemoryCache() {
        // Null until the singleton is initialised.
        return loader().isInited() ? loader().getMemoryCache() : null;
    }

    @Override
    public void clearMemoryCache() {
        if (loader().isInited()) {
            loader().clearMemoryCache();
        }
    }

    /** 内存不足时调用，只清内存缓存 */
    @Override
    public void clearCache() {
        // The disk cache is left untouched.
        clearMemoryCache();
    }

    @Override
    public void pause() {
        if (loader().isInited()) {
            loader().pause();
        }
    }

    @Override
    public void resume() {
        if (loader().isInited()) {
            loader().resume();
        }
    }
}
