/*
 * Extracts video frames from a FrameProvider into the provider's cache in batches on a background
 * thread, while all state changes run on the main thread through a Handler. startExtract marks the
 * run ongoing and queues an ExtractTask, which loads, scales and caches up to batchSize frames
 * from a start index and then posts a finish or stop message. On finish the handler adds the batch
 * to clippedDuration and starts the next batch until the provider's frame count is reached. A
 * generation counter, raised under the instance lock by play, makes tasks and messages that belong
 * to an earlier source drop out.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.frame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.thumbnail.PlaybackControl;
import com.zaltatro.shortvideo.common.util.ThreadUtil;

/**
 * Singleton that extracts and processes frames from a FrameProvider in batches of batchSize on a
 * background thread, reporting results through the main-thread handler.
 */
public class FrameClipper implements PlaybackControl {
    private static final int MSG_TASK_FINISH = 1;
    private static final int MSG_EXTRACT_TIME_OUT = 2;
    private static final int MSG_STOP_TASK = 3;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_ONGOING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_TIME_OUT = 3;

    /**
     * Frames per batch. setPosition sets it, and a value of zero or less falls back to 8.
     */
    private int batchSize;
    private FrameProvider source = null;
    private int state;
    private long frameIntervalMs;
    private static FrameClipper instance;
    /**
     * Number of frames already handled, counted from index 0; it is also the start index of the
     * next batch.
     */
    private int clippedDuration;
    private Handler handler;
    private PlaybackControl.PlaybackListener callback;
    /**
     * The worker thread reads this between frames, hence volatile; after pause the current task
     * stops before its next frame.
     */
    private volatile boolean stopped;
    /**
     * Each ExtractTask captures this when it is built and compares it before every frame; handler
     * messages carry it in arg1, so work for a released source is discarded.
     */
    private volatile int generation;
    private long startTime;

    private FrameClipper() {
        this.batchSize = 8;
        this.frameIntervalMs = 1000L;
        this.state = STATE_NORMAL;
        this.stopped = false;
        this.clippedDuration = 0;
        startTime = 0;
        initHandler();
    }

    public static PlaybackControl getInstance() {
        if (FrameClipper.instance == null) {
            synchronized (FrameClipper.class) {
                if (FrameClipper.instance == null) {
                    FrameClipper.instance = new FrameClipper();
                }
            }
        }
        return FrameClipper.instance;
    }

    private void initHandler() {
        // Bound to the main looper, so every state change made here runs on the UI thread, while
        // ExtractTask only reads stopped, generation and source.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TASK_FINISH:
                        // Setting STATE_DONE lets startExtract pass its guard for the next batch.
                        // Trace with a frame count of 20 and batchSize 8: batches start at 0, 8
                        // and 16, the third is capped at 20 - 16 = 4 frames, clippedDuration
                        // reaches 20 and no further batch starts.
                        if (!stopped && msg.arg1 == generation) {
                            state = STATE_DONE;
                            handler.removeMessages(MSG_EXTRACT_TIME_OUT);
                            clippedDuration += (int) msg.obj;
                            Log.d("TTTFrame", "clipping time = " + (System.currentTimeMillis() - startTime));
                            if (callback != null) {
                                callback.onCompleted();
                            }
                            if (source != null && clippedDuration < source.getFrameCount()) {
                                startExtract(clippedDuration);
                            }
                        }
                        break;
                    case MSG_STOP_TASK:
                        Log.d("TTTFrame", "stop msg");
                        // A stop from an older generation is ignored so it cannot reset the state
                        // of a run started after play.
                        if (msg.arg1 != generation) {
                            break;
                        }
                        handler.removeMessages(MSG_EXTRACT_TIME_OUT);
                        state = STATE_NORMAL;
                        stopped = false;
                        break;
                    case MSG_EXTRACT_TIME_OUT:
                        // Once in STATE_TIME_OUT, startExtract refuses to run until play sets the
                        // state back to STATE_NORMAL; the callback is cleared so it is notified
                        // only once.
                        state = STATE_TIME_OUT;
                        Log.d("TTTFrame", "time out time = " + (System.currentTimeMillis() - startTime));
                        if (callback != null) {
                            callback.onCompleted();
                            callback = null;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void play() {
        pause();

        state = STATE_NORMAL;
        clippedDuration = 0;
        callback = null;
        stopped = false;
        // extractFrame holds the same lock, so a frame in progress finishes before the source is
        // released, and the next frame sees the new generation and returns false; the stop message
        // that task then sends carries the old generation and is ignored.
        synchronized (this) {
            generation++;
            if (source != null) {
                source.release();
            }
            source = null;
        }
        // Drops any pending finish, stop or timeout message so none of them acts on the reset
        // state.
        handler.removeCallbacksAndMessages(null);
        Log.d("TTTFrame", "clippingManagerReleased");
    }

    @Override
    public void pause() {
        Log.d("TTTFrame", "stopAnalysisFrame");
        stopped = true;
    }

    @Override
    public void release() {

    }

    @Override
    public void setSource(FrameProvider source) {
        // The previous provider is released before the new one is stored, so the clipper releases
        // each source it holds when it is replaced.
        if (this.source != null) {
            this.source.release();
            this.source = null;
        }
        this.source = source;
    }

    @Override
    public FrameProvider getSource() {
        return source;
    }

    @Override
    public void seekTo(long intervalMs) {
        frameIntervalMs = intervalMs;
    }

    @Override
    public void setPosition(int index) {
        // Trace: setPosition(0) or setPosition(-3) gives batchSize 8, and setPosition(12) gives
        // 12.
        batchSize = index;
        if (index <= 0)
            batchSize = 8;
    }

    public void startExtract(int position) {
        // Blocks a second task while one is running, any restart after a timeout, and any run
        // without a source.
        if (state == STATE_ONGOING || state == STATE_TIME_OUT || source == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        state = STATE_ONGOING;
        stopped = false;
        startTime = System.currentTimeMillis();
        ThreadUtil.runInBackground(new ExtractTask(position));
    }

    private class ExtractTask implements Runnable {
        private int startIndex;
        /**
         * The field is initialized when startExtract constructs the task on the calling thread, so
         * it records the generation current at scheduling time, not when run starts.
         */
        private final int gen = generation;

        public ExtractTask(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override
        public void run() {
            Log.d("TTTFrame", "start Thread");
            extractFrames(startIndex);
        }

        private void extractFrames(int startIndex) {
            int count;
            synchronized (FrameClipper.this) {
                if (source == null || gen != generation)
                    return;
                // Read under the lock so the source cannot be released between the null check and
                // the call. When startIndex is at or past the end, count is zero or negative, the
                // loop runs no times and the finish message reports that count.
                count = source.getFrameCount() - startIndex;
            }
            if (batchSize <= count)
                count = batchSize;

            for (int i = startIndex; i < startIndex + count; i++) {
                if (stopped) {
                    Log.d("TTTFrame", "stop Thread");
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(MSG_STOP_TASK, gen, 0));
                    return;
                }
                // An exception for one frame is printed and the loop moves on to the next index,
                // so the batch still finishes.
                try {
                    if (!extractFrame(i)) {
                        if (handler != null) {
                            Log.d("TTTFrame", "stop create bitmap");
                            handler.sendMessage(handler.obtainMessage(MSG_STOP_TASK, gen, 0));
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("TTTFrame", "Thread finish");
            if (handler != null) {
                // The batch size travels as msg.obj, a boxed Integer, and the handler adds it to
                // clippedDuration.
                handler.sendMessage(handler.obtainMessage(MSG_TASK_FINISH, gen, 0, count));
            }
        }

        /**
         * 提帧
         */
        private boolean extractFrame(int position) throws Exception {
            synchronized (FrameClipper.this) {
                if (gen != generation) {
                    return false;
                }
                // A frame already in the cache is counted as done without being loaded again.
                String key = source.getFrameKey(position);
                if (source.getCachedFrame(key) != null) {
                    return true;
                }

                Bitmap bmp = source.loadFrame(position);

                // A null or recycled bitmap is not cached, yet the method still returns true so
                // the batch goes on.
                if (bmp != null && !bmp.isRecycled()) {
                    // If pause arrived while the frame was loading, the fresh bitmap is recycled
                    // and false makes the task send a stop message.
                    if (stopped) {
                        bmp.recycle();
                        return false;
                    }
                    // 开始创建
                    Bitmap clp = source.scaleFrame(bmp);
                    source.cacheFrame(key, clp);
                }
                return true;
            }
        }
    }
}
