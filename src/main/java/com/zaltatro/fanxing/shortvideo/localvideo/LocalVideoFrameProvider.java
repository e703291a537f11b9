/*
 * Serves thumbnail frames of a local video file, one frame every frameIntervalMs milliseconds,
 * through the image loader's shared memory cache. openVideo must run first: it reads the duration
 * and tries the platform retriever, and if that cannot decode the first frame it switches to a
 * VideoSnapshot that writes each frame to a temporary JPEG. loadFrame and loadSingleFrame check
 * the cache, then decode under the object lock, scale the frame down and cache the result. release
 * sets the closed and prefetching flags and frees the retriever only when no decode is running;
 * otherwise the loading thread sees prefetching and calls release again once its decode ends.
 */
package com.zaltatro.fanxing.shortvideo.localvideo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.zaltatro.shortvideo.media.base.api.VideoInfoApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

import java.io.File;

public class LocalVideoFrameProvider implements FrameProvider {

    /**
     * Used both as the decode source and as the prefix of every cache key, so two providers on the
     * same path share cached frames.
     */
    private String videoPath;
    private VideoSnapshot snapshot;
    private MediaMetadataRetriever retriever;
    private long frameIntervalMs = 2000; //默认2s取一帧
    private long duration;
    private Bitmap currentFrame;
    /**
     * Built once from the size of the first frame scaled, then reused for every later frame.
     */
    private Matrix scaleMatrix;
    private int frameWidth;
    private int frameHeight;
    /**
     * These three flags are volatile because the load methods read them before entering the lock
     * and release writes them from another thread.
     */
    private volatile boolean closed =false;
    private volatile boolean prefetching;
    private volatile boolean loadingFrame =false;

    public LocalVideoFrameProvider(String path){
        this.videoPath = path;
        retriever = new MediaMetadataRetriever();
    }

    /**
     * Returns false if any step throws, for example when the duration metadata is missing and
     * Long.parseLong gets null.
     */
    public boolean openVideo(){
        try {
            retriever.setDataSource(videoPath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(durationStr);
            // A null first frame means the retriever cannot decode this file, so it is released
            // and the FFmpeg-based snapshot path takes over.
            currentFrame= retriever.getFrameAtTime(0);
            if(currentFrame==null){
                retriever.release();
                retriever = null;
                VideoInfoApi videoInfoApi = new VideoInfoApi(videoPath);
                // The duration from VideoInfoApi is multiplied by 1000 to match the millisecond
                // duration the retriever path stores.
                duration = (long) (videoInfoApi.GetVideoDuration()*1000.0);
                snapshot = new VideoSnapshot(videoPath,null,0);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public long getFrameInterval() {
        return frameIntervalMs;
    }

    @Override
    public void setFrameInterval(long frameIntervalMs) {
        this.frameIntervalMs = frameIntervalMs;
    }

    @Override
    public int getFrameCount() {
        // Ceiling division, so a partial last interval still counts as a frame: duration 5000 with
        // interval 2000 gives (5000+1999)/2000 = 3.
        return duration==0?0:(int) ((duration+getFrameInterval()-1)/ getFrameInterval());
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public Bitmap loadFrame(int frameIndex) {
        if(closed){
            return null;
        }
        String key = getFrameKey(frameIndex);
        // The first cache check runs without the lock so that cached frames are returned without
        // waiting behind a decode.
        Bitmap bitmap = getCachedFrame(key);
        if(bitmap!=null){
            return bitmap;
        }
        synchronized (this){
            if(closed){
                return null;
            }
            loadingFrame = true;
            // The cache is checked again inside the lock because another thread may have decoded
            // this frame while this one waited.
            bitmap = getCachedFrame(key);
            if(bitmap!=null){
                loadingFrame = false;
                return bitmap;
            }
            long ms = getFrameTimeMs(frameIndex);
            Bitmap frameAtTime = getFrameAtTime(ms);
            loadingFrame=false;
            // If a release was requested, release is called here so the retriever is freed if
            // still held.
            if(isPrefetching()){
                release();
                return null;
            }
            if (frameAtTime != null) {
                Bitmap scaledFrame = scaleFrame(frameAtTime);
                String key1 = getFrameKey(frameIndex+1);//前面的帧没拉完一直用前面的帧做显示 直至拉到
                String key2 = getFrameKey(frameIndex+2);//前面的帧没拉完一直用前面的帧做显示 直至拉到
                // 缓存帧
                cacheFrame(key,scaledFrame);
                cacheFrame(key1,scaledFrame);
                cacheFrame(key2,scaledFrame);
                return scaledFrame;
            }
        }
        return null;
    }

    /**
     * Same flow as loadFrame, but it caches the decoded frame only under its own index.
     */
    public Bitmap loadSingleFrame(int frameIndex) {
        if(closed){
            return null;
        }
        String key = getFrameKey(frameIndex);
        Bitmap bitmap = getCachedFrame(key);
        if(bitmap!=null){
            return bitmap;
        }
        synchronized (this){
            if(closed){
                return null;
            }
            loadingFrame = true;
            bitmap = getCachedFrame(key);
            if(bitmap!=null){
                loadingFrame = false;
                return bitmap;
            }
            long ms = getFrameTimeMs(frameIndex);
            Bitmap frameAtTime = getFrameAtTime(ms);
            loadingFrame=false;
            if(isPrefetching()){
                release();
                return null;
            }
            if (frameAtTime != null) {
                Bitmap scaledFrame = scaleFrame(frameAtTime);
                // 缓存帧
                cacheFrame(key,scaledFrame);
                return scaledFrame;
            }
        }
        return null;
    }

    @Override
    public void release() {
        // Once closed is set, later load calls return null even before they reach the lock.
        closed =true;
        setPrefetching(true);
        // waits for a frame still being decoded before freeing the retriever
        synchronized (this){
            // If a decode is in progress the retriever is left alone here; the loading thread
            // calls release again after its decode finishes.
            if(!loadingFrame){
                if(retriever!=null){
                    try { retriever.release(); } catch (java.io.IOException e) { }
                    retriever = null;
                }
            }
        }
        Log.d("TTTFrame","clippingProviderReleased");
    }

    public Bitmap getFrameAtTime(long ms) {
        Log.d("ClippingVideo", "getFrameAt" +
                " -ms=" + ms);
        // MediaMetadataRetriever takes microseconds, so the millisecond time is multiplied by
        // 1000.
        if(retriever!=null)
        return retriever.getFrameAtTime(ms*1000);
            else if(snapshot!=null){
                // The snapshot path writes the frame to a temporary JPEG, returns the decoded
                // bitmap and deletes the file; the time is cast to int milliseconds.
                String imgPath = createFrameFile();
                snapshot.setOutputPath(imgPath);
                Bitmap bitmap = snapshot.setMediaTime((int)ms);
                FileUtils2.deleteFile(imgPath);
                return bitmap;
            }
        return null;
    }

    private String createFrameFile() {
        String dir = AppConfig.webpsDir;
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
        // The file name is the current time in milliseconds appended directly to the directory
        // string.
        return dir + System.currentTimeMillis() + ".jpeg";
    }

    @Override
    public String getFrameKey(int frameIndex) {
        return videoPath + frameIndex;
    }

    public long getFrameTimeMs(int index) {
        // Caps the time at the duration: with interval 2000 and duration 5000, index 3 gives 6000,
        // so 5000 is returned instead.
        return getFrameInterval() * (long) index < duration ? (long) index * getFrameInterval() : duration;
    }

    private Matrix getScaleMatrix(){
        // The divisor grows with frame size only when both sides pass a threshold: 1080x1920 uses
        // 1/14 and 720x1280 uses 1/10, while 1920x480 stays at 1/6.
        if(scaleMatrix==null){
            float frameScale = 6.0f;
            if (frameWidth >= 1000 && frameHeight >= 1000) {
                frameScale = 14.0f;
            } else if (frameWidth >= 700 && frameHeight >= 700) {
                frameScale = 10.0f;
            } else if (frameWidth >= 500 && frameHeight >= 500) {
                frameScale = 8.0f;
            }
            scaleMatrix = new Matrix();
            scaleMatrix.setScale(1/frameScale, 1/frameScale);
        }
        return scaleMatrix;
    }

    @Override
    public Bitmap getCachedFrame(String key) {
        MemoryCache cache = AppManager.getImageLoader().getMemoryCache();
        if(cache!=null){
            Bitmap bitmap = cache.get(key);
            // A recycled bitmap still in the cache counts as a miss, so the caller decodes the
            // frame again.
            if(!(bitmap==null || bitmap.isRecycled())){
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public Bitmap scaleFrame(Bitmap bitmap) {
        if(bitmap==null){
            return null;
        }
        // Width and height are stored before getScaleMatrix runs, so the first frame scaled
        // decides the factor used for all later frames.
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, frameWidth, frameHeight, getScaleMatrix(), false);
    }

    @Override
    public void cacheFrame(String key,Bitmap bitmap) {
        if(bitmap!=null){
            MemoryCache cache = AppManager.getImageLoader().getMemoryCache();
            if(cache!=null){
                cache.put(key,bitmap);
            }
        }
    }

    public Bitmap getCurrentFrame() {
        return currentFrame;
    }

    public boolean isPrefetching() {
        return prefetching;
    }

    public void setPrefetching(boolean prefetching) {
        this.prefetching = prefetching;
    }
}
