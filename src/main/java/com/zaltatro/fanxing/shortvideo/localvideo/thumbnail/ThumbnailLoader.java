/*
 * Loads video thumbnails into ImageViews. It first tries a shared memory cache, then the video's
 * cover image or a disk cache, and finally a frame grabbed from the video itself. display() serves
 * memory hits directly and queues a task otherwise. A dedicated Looper thread takes the newest
 * queued task for each message and hands it to a three-thread pool, blocking on a semaphore while
 * the pool is busy. Each finished bitmap is stored in memory and posted to the main thread, where
 * it is shown only if the ImageView's tag still names the same video.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ThumbnailLoader {

    private static String TAG = ThumbnailLoader.class.getSimpleName();

    private Handler handler;

    /**
     * Size of the thread pool and number of permits in threadSemaphore.
     */
    private int maxThreads = 3;

    private ExecutorService executor;

    /**
     * Tasks waiting to run; they are taken from the tail, so the newest request runs first.
     */
    private LinkedList<Runnable> taskQueue = new LinkedList<>();

    /**
     * One permit per running task: the worker takes one after each submission, and each task gives
     * one back when it finishes.
     */
    private Semaphore threadSemaphore = new Semaphore(maxThreads);

    /**
     * Released by the worker thread once its handler exists; enqueue waits on it.
     */
    private Semaphore initSemaphore = new Semaphore(0);

    /**
     * Memory cache taken from the app's ImageLoader and keyed by cacheKeyOf.
     */
    private MemoryCache memoryCache;

    /**
     * Either the library's disk cache or, when ImageLoader is not initialized, a private 50 MB
     * LruDiskCache.
     */
    private DiskCache diskCache;

    /**
     * Runs showResult on the main thread for every delivered LoadResult.
     */
    private ThumbnailHandler mainHandler = new ThumbnailHandler(this, Looper.getMainLooper());

    /**
     * While this is set, tasks do not generate new frames and keep only cover or disk results.
     */
    private volatile boolean stopped = false;

    /**
     * Runs initLoader on every call, which recreates only the parts that are missing or shut down.
     */
    public static ThumbnailLoader getInstance() {
        LoaderHolder.INSTANCE.initLoader();
        return LoaderHolder.INSTANCE;
    }

    private static class LoaderHolder {
        private static ThumbnailLoader INSTANCE = new ThumbnailLoader();
    }

    public void display(SVLocalVideoInfoEntity entity, ImageView imageView, ImageSize config) {
        // 先从MemoryCache中拿
        // 如果拿不到则入队等待加载
        // 将ImageView和entity组成一个组合，放到LoadTask中
        imageView.setTag(entity.videoPath);

        String imgUri = entity.videoPath;
        String cacheKey = cacheKeyOf(imgUri);
        // The key is based on the file name; for example, "/sdcard/a.mp4" maps to md5("a.mp4") +
        // "_".
        Bitmap memCache = memoryCache.get(cacheKey);
        if(memCache != null && !memCache.isRecycled()) {
            FxLogger.debug(TAG, "cache in Mem: " + entity.videoPath);
            // Even a memory hit goes through the main handler, so the view is updated
            // asynchronously and passes the same tag check.
            deliverResult(entity, memCache, imageView);
        } else {
            enqueue(createLoadTask(entity, imageView, config));
        }

    }


    private ThumbnailLoader() {

    }

    /**
     * Holds the loader weakly and passes each message's LoadResult to showResult on the main
     * looper.
     */
    private static class ThumbnailHandler extends Handler {

        private WeakReference<ThumbnailLoader> loaderRef;

        public ThumbnailHandler(ThumbnailLoader loader, Looper looper) {
            super(looper);
            loaderRef = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ThumbnailLoader loader = loaderRef.get();
            if (loader != null) {
                loader.showResult((LoadResult) msg.obj);
            }
        }

    }


    private void showResult(LoadResult result) {
        if (result == null) {
            return;
        }

        SVLocalVideoInfoEntity entity = result.entity;

        // display() set the tag to this path; if the view has since been bound to another video,
        // the result is discarded.
        if (result.view.getTag().toString().equals(entity.videoPath)) {
            result.view.setImageBitmap(result.bitmap);
        }

    }

    /**
     * Can run on every getInstance(): it starts a worker only when there is no handler, and it
     * replaces the pool only when it is missing or shut down. The memory and disk caches are
     * looked up only while they are null.
     */
    private void initLoader() {

        if (handler == null) {
            // 启动独立的线程来取任务
            startWorker();
        }

        //初始化线程池executor
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(maxThreads);
        }

        if (memoryCache == null) {
            memoryCache = AppManager.getImageLoader().getMemoryCache();
        }

        if (diskCache == null) {
            if (ImageLoader.getInstance().isInited()) {
                diskCache = ImageLoader.getInstance().getDiskCache();
            } else {
                File cacheDir = StorageUtils.getCacheDirectory(AppManager.getApplication());
                try {
                    // Private disk cache in the app cache directory, capped at 50 MB, with
                    // MD5-based file names.
                    diskCache = new LruDiskCache(cacheDir,
                            new Md5FileNameGenerator(), 50 * 1024 * 1024);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    private void startWorker() {
        // 线程在初始化完成之前，外部调用者获得的handler是null，需等待初始化完成
        // A thread of its own: a pooled thread keeps the Looper of an earlier worker that release() quit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares this thread's Looper so the Handler created next is bound to the worker
                // thread.
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Each message triggers exactly one poll, and its contents are never read.
                        // An empty queue, for example after release() cleared it, gives null.
                        Runnable task = pollTask();
                        if (task == null) {
                            return;
                        }
                        // The task is submitted before a permit is taken. After three outstanding
                        // tasks, a fourth is handed to the pool, and then the worker blocks until
                        // some task returns a permit.
                        executor.execute(task);
                        try {
                            threadSemaphore.acquire();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Lets enqueue proceed now that handler is assigned.
                initSemaphore.release();

                Looper.loop();
            }
        }).start();

    }

    private Runnable pollTask() {
        Runnable task = null;
        try {
            synchronized (taskQueue) {
                // Takes the newest task; an empty list throws NoSuchElementException, which is
                // caught below.
                task = taskQueue.removeLast();
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
        return task;
    }



    /**
     * Each return path of the task gives back exactly one threadSemaphore permit, whether it exits
     * early or finishes through the finally block.
     */
    private Runnable createLoadTask(final SVLocalVideoInfoEntity videoInfo, final ImageView imageView, final ImageSize config) {

        return new Runnable() {


            @Override
            public void run() {

                if (videoInfo == null) {
                    threadSemaphore.release();
                    return;
                }

                if (!FileUtils2.exists(videoInfo.videoPath)) {
                    threadSemaphore.release();
                    return;
                }

                try {
                    Bitmap bitmap = null;
                    // The cover is decoded twice: first for its bounds only, then with a sample
                    // size chosen from those bounds.
                    if (!TextUtils.isEmpty(videoInfo.videoCoverPath)) {
                        FxLogger.debug(TAG, "cover not null: " + videoInfo.videoPath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(videoInfo.videoCoverPath, options);
                        options.inSampleSize = calculateSampleSize(options, config);
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(videoInfo.videoCoverPath, options);
                    } else {
                        FxLogger.debug(TAG, "cache in Disk: " + videoInfo.videoPath);
                        // The disk cache lookup uses the raw video path, not cacheKeyOf.
                        bitmap = loadFromDisk(videoInfo.videoPath);
                    }

                    // A frame is extracted only when no usable cover or disk bitmap was found and
                    // the loader is not stopped.
                    if (!stopped && (bitmap == null || bitmap.isRecycled())) {
                        FxLogger.debug(TAG, "new img: " + videoInfo.videoPath);
                        bitmap = generateBitmap(videoInfo.videoPath, config);
                    }

                    if (bitmap != null) {
                        String cacheKey = cacheKeyOf(videoInfo.videoPath);
                        // Stored under the file-name key so that later display() calls hit memory.
                        memoryCache.put(cacheKey, bitmap);
                        deliverResult(videoInfo, bitmap, imageView);
                    }
                } finally {
                    threadSemaphore.release();
                }
            }
        };
    }

    /**
     * Wraps the bitmap, entity and view in a LoadResult and posts it to the main-thread handler;
     * it can be called from any thread.
     */
    private void deliverResult(SVLocalVideoInfoEntity entity, Bitmap bitmap, ImageView imageView) {
        Message msg = Message.obtain();
        LoadResult result = new LoadResult();
        result.bitmap = bitmap;
        result.view = imageView;
        result.entity = entity;
        msg.obj = result;
        mainHandler.sendMessage(msg);
    }

    /**
     * Picks the larger of the two axis ratios. A 1080x1920 cover with a 340x340 target gives
     * round(3.18) = 3 and round(5.65) = 6, so the result is 6. The narrow side can then end up
     * below the target.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, ImageSize config) {
        int reqWidth = config.getWidth();
        int reqHeight = config.getHeight();
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.max(Math.round(width * 1.f / reqWidth),
                    Math.round(height * 1.f / reqHeight));
        }
        return inSampleSize;
    }




    /**
     * Synchronized so callers are serialized. The queue itself is guarded by its own lock, which
     * the worker thread and release() also take.
     */
    private synchronized void enqueue(Runnable task) {
        // The task is queued before the signal is sent, so the worker's poll is sure to find it.
        synchronized (taskQueue) {
            taskQueue.add(task);
        }

        // release() leaves a permit behind with no handler: wait until a worker has its handler.
        while (handler == null) {
            try {
                initSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // One message is sent per queued task, and the worker polls once per message.
        handler.sendEmptyMessage(17);
    }


    /**
     * Leaves the singleton reusable. It clears the memory cache obtained from the app's
     * ImageLoader, empties the queue, shuts down the pool and stops the worker's looper. The next
     * getInstance() rebuilds the pool, worker and disk cache.
     */
    public void release() {


        if (memoryCache != null) {
            memoryCache.clear();
        }

        if (diskCache != null) {
            // The library's own disk cache stays open; only a cache built in initLoader is closed.
            if (!ImageLoader.getInstance().isInited()
                    || diskCache != ImageLoader.getInstance().getDiskCache()) {
                diskCache.close();
            }
            diskCache = null;
        }

        if (executor != null) {
            // shutdown() rejects new tasks but lets already submitted ones finish.
            executor.shutdown();
        }

        if (taskQueue != null) {
            synchronized (taskQueue) {
                taskQueue.clear();
            }
        }

        if (threadSemaphore != null) {
            // An extra permit frees the worker if it is blocked waiting for a running task.
            threadSemaphore.release();
        }

        if (initSemaphore != null) {
            // Wakes any enqueue caller waiting for a handler; that caller re-checks handler in its
            // loop.
            initSemaphore.release();
        }

        if (mainHandler != null) {
            // Drops results that were posted but not yet shown.
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (handler != null) {
            // Quitting the looper ends the worker thread; clearing handler makes the next
            // initLoader start a new one.
            handler.getLooper().quit();
        }

        handler = null;

    }

    /**
     * Tries the platform frame retriever first, then a snapshot written to a temporary file, and
     * finally crops whichever bitmap it got to the requested size.
     */
    private Bitmap generateBitmap(String videoPath, ImageSize config) {
        if(!FileUtils2.exists(videoPath)) {
            return null;
        }

        // Option 1 caps the longest side at 512px; the width and height arguments are not used for
        // that option.
        Bitmap bitmap = extractFrame(videoPath, 1, 0,
                config.getWidth(), config.getHeight());
        if (bitmap == null) {
            FxLog.debug(TAG, "android can not generate bitmap" + videoPath);
            String outputPath = createOutputPath();
            // Fallback: the snapshot goes through a temporary JPEG that is deleted afterwards, and
            // its bitmap is scaled to the exact target size.
            VideoSnapshot snapshot = new VideoSnapshot(videoPath, outputPath, 0);
            snapshot.setOutputPath(outputPath);
            Bitmap snapshotBitmap = snapshot.setMediaTime(0);
            if (snapshotBitmap != null) {
                bitmap = Bitmap.createScaledBitmap(snapshotBitmap, config.getWidth(), config.getHeight(), true);
            }
            FileUtils2.delete(outputPath);
        }

        if (bitmap == null) {
            FxLog.debug(TAG, "videoPath can not generate: " + videoPath);
            return null;
        }
        // Scales and center-crops to exactly the requested size, recycling the input bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, config.getWidth(), config.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

    }

    private String createOutputPath() {
        String folder = AppConfig.webpsDir;
        File dir = new File(folder);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is appended directly to the folder string, so the folder value must end
        // with a path separator.
        return folder + System.currentTimeMillis() + ".jpeg";
    }


    /**
     * Only the part after the last "/" is hashed, or the whole string when there is no slash, so
     * videos with the same file name in different folders share one key.
     */
    private String cacheKeyOf(String videoPath) {
        // 从路径到名字
        int index = videoPath.lastIndexOf("/");
        String name = videoPath.substring(index + 1);
        return Md5Utils.md5(name) + "_";
    }

    private Bitmap loadFromDisk(String videoPath) {

        // Looks up the raw path; cacheKeyOf is not used for the disk cache.
        File imgFile = diskCache.get(videoPath);
        if (imgFile != null && imgFile.exists()) {
            return BitmapFactory.decodeFile(imgFile.getPath());
        }
        return null;
    }

    /**
     * Grabs a frame at or near time (in microseconds) and returns null if the source cannot be
     * read; retriever exceptions are swallowed.
     */
    public static Bitmap extractFrame(String filePath, int option, long time,
                                      int width, int height) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        Bitmap ret = null;
        try {
            retr.setDataSource(filePath);
            ret = retr.getFrameAtTime(time);
        } catch (RuntimeException ex) {
        } finally {
            try {
                retr.release();
            } catch (RuntimeException | java.io.IOException ex) {
            }
        }
        if (ret == null) {
            return null;
        }

        // Scale down the bitmap if it's too large
        int max = Math.max(ret.getWidth(), ret.getHeight());

        if (option == 1) {
            // For example, a 1920x1080 frame gives a scale of 512/1920 and becomes 512x288; frames
            // whose longest side is 512 or less stay unchanged.
            float scale = 512f / max;
            if (scale < 1) {
                ret = Bitmap.createScaledBitmap(ret, Math.round(ret.getWidth() * scale),
                        Math.round(ret.getHeight() * scale), true);
            }
        } else if (option == 3) {
            // Option 3 center-crops to width by height; any other option returns the frame
            // unscaled.
            ret = ThumbnailUtils.extractThumbnail(ret, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return ret;
    }

    /**
     * Carries one finished thumbnail, with its entity and target view, from a loader thread to the
     * main handler.
     */
    private class LoadResult {

        Bitmap bitmap;

        SVLocalVideoInfoEntity entity;

        ImageView view;

    }


}
