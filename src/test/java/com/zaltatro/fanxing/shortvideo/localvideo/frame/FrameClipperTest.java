/*
 * Runs the FrameClipper singleton against FakeVideo, a FrameProvider that logs every frame it is
 * asked to decode and keeps its cache in a map. Each test sets the source and starts extraction at
 * frame 0. It then pumps the main looper until the cache holds the expected count, because the
 * clipper decodes on a worker thread. The second test shows that frames already in the cache are
 * skipped.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The clipping screen's thumbnail strip: FrameClipper decodes a video's frames in batches on a
 * worker thread and chains the batches until every frame is in the source's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameClipperTest {

    /**
     * getInstance returns a wider type, so the cast is needed to reach setSource, startExtract,
     * play and setPosition.
     */
    private final FrameClipper clipper = (FrameClipper) FrameClipper.getInstance();

    @After
    public void reset() {
        // The singleton outlives each test, so it is put back to playing at position 8 before the
        // next test runs.
        clipper.play();
        clipper.setPosition(8);
    }

    @Test
    public void extractsEveryFrameInChainedBatches() {
        FakeVideo video = new FakeVideo(20);
        clipper.setSource(video);

        clipper.startExtract(0);
        waitUntil(video, 20);

        // waitUntil also returns when its 10-second limit runs out, so a cache that is still short
        // fails here.
        assertEquals(20, video.cache.size());
        // Each frame is decoded once, scaled once and cached under its own key.
        assertEquals(20, video.loaded.size());
        assertTrue(video.cache.containsKey("frame-19"));
        // A width of 16 shows that the cached bitmap is the scaled 16x9 copy and not the 160x90
        // decoded frame.
        assertEquals(16, video.cache.get("frame-0").getWidth());
    }

    @Test
    public void framesAlreadyCachedAreNotDecodedAgain() {
        FakeVideo video = new FakeVideo(5);
        // Frame 2 is cached under the same key that getFrameKey gives it.
        video.cache.put("frame-2", Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        clipper.setSource(video);

        clipper.startExtract(0);
        waitUntil(video, 5);

        assertEquals(5, video.cache.size());
        // Five frames minus the one already cached leaves four decodes.
        assertEquals(4, video.loaded.size());
        assertTrue(!video.loaded.contains(2));
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper on each pass so that work
     * posted back by the worker thread runs. A last idle runs anything posted after the final
     * check. A timeout is not an error here; the callers' asserts catch it.
     */
    private void waitUntil(FakeVideo video, int frames) {
        long end = System.currentTimeMillis() + 10_000;
        while (video.cache.size() < frames && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the count or the
                // deadline is reached.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A video of n one-second frames whose frames are plain bitmaps. */
    private static class FakeVideo implements FrameProvider {
        final int frames;
        /**
         * The worker thread writes these collections while the test thread reads them, so the map
         * is concurrent and the list is synchronized.
         */
        final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
        final List<Integer> loaded = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Each frame defaults to one second, so 20 frames give a duration of 20000 ms.
         */
        long intervalMs = 1000;

        FakeVideo(int frames) {
            this.frames = frames;
        }

        @Override
        public void setFrameInterval(long frameIntervalMs) {
            intervalMs = frameIntervalMs;
        }

        @Override
        public void cacheFrame(String key, Bitmap bitmap) {
            cache.put(key, bitmap);
        }

        @Override
        public long getFrameInterval() {
            return intervalMs;
        }

        @Override
        public void release() {
        }

        @Override
        public long getDuration() {
            return frames * intervalMs;
        }

        @Override
        public int getFrameCount() {
            return frames;
        }

        @Override
        public String getFrameKey(int frameIndex) {
            return "frame-" + frameIndex;
        }

        @Override
        public Bitmap loadFrame(int frameIndex) {
            loaded.add(frameIndex);
            // Every decode makes a new 160x90 bitmap, ten times the 16x9 size that scaleFrame
            // produces.
            return Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Bitmap getCachedFrame(String key) {
            return cache.get(key);
        }

        @Override
        public Bitmap scaleFrame(Bitmap bitmap) {
            return Bitmap.createScaledBitmap(bitmap, 16, 9, false);
        }
    }
}
