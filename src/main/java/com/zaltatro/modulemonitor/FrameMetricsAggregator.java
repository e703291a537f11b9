/*
 * Collects per-window frame timing on Android 7.0 (API 24) and later and reduces it to jank
 * counts. The public aggregator only forwards to an implementation picked at construction. On
 * older releases that is a base version whose tracking calls do nothing or return null or false.
 * The API-24 version registers itself as a frame-metrics listener on each added window and
 * receives every frame on one static background thread. It updates a FrameStats per window and can
 * also keep a per-frame list with millisecond breakdowns of slow frames. Call add before
 * getMetrics, and call remove or stop to detach the listeners.
 */
package com.zaltatro.modulemonitor;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FrameMetricsAggregator {
    private static final boolean DBG = false;
    private static final String TAG = "FrameMetrics";

    /**
     * The timing unit for input event dispatch.
     */
    public static final int INPUT_INDEX = 1;

    /**
     * The timing unit for animation callbacks.
     */
    public static final int ANIMATION_INDEX = 8;

    /**
     * The timing unit for {@link android.view.View#measure(int, int)},
     * {@link android.view.View#layout(int, int, int, int)}, and
     * {@code android.view.View#onLayout}.
     */
    public static final int LAYOUT_MEASURE_INDEX = 2;

    /**
     * The timing unit for
     * {@link android.view.View#draw(android.graphics.Canvas)}.
     */
    public static final int DRAW_INDEX = 3;

    /**
     * The timing unit for synchronizing the renderer thread with the UI thread
     * during hardware rendering. During initial set up (creation of surfaces,
     * etc.) this may be high.
     */
    public static final int SYNC_INDEX = 4;

    /**
     * The timing unit for issuing draw commands to the GPU during hardware
     * rendering.
     */
    public static final int COMMAND_INDEX = 5;

    /**
     * The timing unit for swapping buffers during hardware rendering. This forces the thread to block until
     * a buffer is free to be drawn into.
     */
    public static final int SWAP_INDEX = 6;

    /**
     * The timing unit for the total duration of a single frame.
     */
    public static final int TOTAL_INDEX = 0;

    /**
     * The timing unit for the unknown delay before a frame is handled.
     */
    public static final int DELAY_INDEX = 7;

    /**
     * 使用此flag自定义过滤、想要统计的type
     */
    public static final int EVERY_DURATION = (1 << (ANIMATION_INDEX + 1)) - 1;

    /**
     * Bit masks for trackingFlags, one bit per *_INDEX; combine them with |, e.g. TOTAL_DURATION |
     * DRAW_DURATION = 1 | 8 = 9 records total and draw times, while EVERY_DURATION, (1 << 9) - 1 =
     * 511, sets all nine bits.
     */
    public static final int TOTAL_DURATION = 1 << TOTAL_INDEX;
    public static final int INPUT_DURATION = 1 << INPUT_INDEX;
    public static final int LAYOUT_MEASURE_DURATION = 1 << LAYOUT_MEASURE_INDEX;
    public static final int DRAW_DURATION = 1 << DRAW_INDEX;
    public static final int SYNC_DURATION = 1 << SYNC_INDEX;
    public static final int COMMAND_DURATION = 1 << COMMAND_INDEX;
    public static final int SWAP_DURATION = 1 << SWAP_INDEX;
    public static final int ANIMATION_DURATION = 1 << ANIMATION_INDEX;
    public static final int DELAY_DURATION = 1 << DELAY_INDEX;

    /**
     * Defaults in milliseconds: a frame above 17 is a warning, above 34 an error, and above 700
     * frozen; only the first two can be changed through the setters.
     */
    private static final float DEFAULT_WARNING_LEVEL_MS = 17;
    private static final float DEFAULT_ERROR_LEVEL_MS = 34;
    private static final float DEFAULT_FROZEN_JANKY_MS = 700;

    /**
     * These copies only seed the implementation in the constructor; the setters update both the
     * copy and the implementation.
     */
    private float warningLevelMs = DEFAULT_WARNING_LEVEL_MS;
    private float errorLevelMs = DEFAULT_ERROR_LEVEL_MS;
    private FrameMetricsBaseImpl mInstance;

    /**
     * Highest index, so WarningFrame.durations has LAST_INDEX + 1 = 9 slots, one per *_INDEX.
     */
    private static final int LAST_INDEX = ANIMATION_INDEX;

    /**
     * trackingFlags only picks which per-stage durations are saved for slow frames; the counters
     * in FrameStats are kept regardless. Before API 24 the flags are dropped and every tracking
     * call is a no-op.
     */
    public FrameMetricsAggregator(int trackingFlags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mInstance = new FrameMetricsApi24Impl(trackingFlags);
        } else {
            mInstance = new FrameMetricsBaseImpl();
        }
        mInstance.setWarningLevelMs(warningLevelMs);
        mInstance.setErrorLevelMs(errorLevelMs);
    }

    /**
     * Saves only the total duration for slow frames.
     */
    public FrameMetricsAggregator() {
        this(TOTAL_DURATION);
    }

    /**
     * Thresholds are read on each frame callback, so a change applies to frames delivered
     * afterwards; the error level is checked only for frames already above the warning level or
     * reporting dropped frames.
     */
    public void setWarningLevelMs(float ms) {
        warningLevelMs = ms;
        mInstance.setWarningLevelMs(ms);
    }

    public void setErrorLevelMs(float ms) {
        errorLevelMs = ms;
        mInstance.setErrorLevelMs(ms);
    }

    public void add(Window window) {
        mInstance.add(window);
    }

    /**
     * 仅仅记录连续卡顿帧数和卡顿总数
     */
    public void setLightRecord(boolean bool) {
        // When on, neither a WarningFrame nor a null placeholder is appended, so warningFrameList
        // stops growing while the counters still update.
        mInstance.setLightRecord(bool);
    }

    /**
     * Detaches the listener and hands back that window's stats, or null if the window was never
     * added or was already removed.
     */
    public FrameStats remove(Window window) {
        return mInstance.remove(window);
    }

    public void stop() {
        mInstance.stop();
    }

    /**
     * Runs the task on the same background thread that receives frame callbacks, so it is ordered
     * with stats updates; does nothing before API 24.
     */
    public void exec(Runnable runnable) {
        mInstance.exec(runnable);
    }

    public boolean isWindowAdded(Window window) {
        return mInstance.isWindowAdded(window);
    }

    public void reset() {
        mInstance.reset();
    }

    /**
     * 在add了window后调用
     */
    public FrameStats getMetrics(Window window) {
        // Returns the live FrameStats that callbacks keep mutating, not a snapshot; null if the
        // window is not registered.
        return mInstance.getMetrics(window);
    }

    /**
     * 使用V24开始才有的OnFrameMetricsAvailableListener帧率统计接口
     */
    private static class FrameMetricsApi24Impl extends FrameMetricsBaseImpl implements Window.OnFrameMetricsAvailableListener {
        /**
         * Shared by all instances: the first API-24 instance starts one background thread, and
         * every window's callbacks and exec tasks run on it.
         */
        private static Handler sHandler;
        private static HandlerThread sHandlerThread;

        private static final int NANOS_PER_MS = 1000000;
        private static final int NANOS_ROUNDING_VALUE = NANOS_PER_MS / 2;
        /**
         * Both flags belong to the instance, not to a window, so with several windows a
         * consecutive-jank run spans frames from all of them.
         */
        private boolean isUseLightRecord = false;
        private boolean isPrevJanky = false;

        /**
         * Stats per added window. Keys are found by scanning and comparing referents in
         * getWindowRef, because a WeakReference equals only itself. Guarded by mWindowListLock;
         * mWindows is a parallel list read by isWindowAdded and stop.
         */
        private Map<WeakReference<Window>, FrameStats> fMetricListMap = new HashMap<>();
        private List<WeakReference<Window>> mWindows = new LinkedList<>();
        private final Object mWindowListLock = new Object();
        private int mTrackingFlags;

        @Override
        public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
            // 获取一帧数据
            final WeakReference<Window> ref = getWindowRef(window);
            if (ref == null) {
                return;
            }

            // Metric id ANIMATION_INDEX (8) is read as the frame time in nanoseconds; e.g.
            // 20,000,000 ns gives frameMs 20.0.
            long delayMs = frameMetrics.getMetric(ANIMATION_INDEX);
            float frameMs = (float) (delayMs * 1E-6);
            FrameStats fMetricList;
            synchronized (mWindowListLock) {
                fMetricList = fMetricListMap.get(ref);
            }
            if(fMetricList != null) {
                // A frame counts as a warning when it is slower than the warning level or when
                // dropCountSinceLastInvocation is positive. That count is stored as jankType.
                if (frameMs > getWarningLevelMs() || dropCountSinceLastInvocation > 0) {
                    if (!isUseLightRecord) {
                        handleWarningFrame(fMetricList, frameMetrics, dropCountSinceLastInvocation, delayMs);
                    }
                    // Error frames are counted inside this branch, so each is also a warning
                    // frame, and frozen frames are also errors; with defaults a 40 ms frame adds
                    // to warningFrames and errorFrames, and an 800 ms frame also adds to
                    // frozenFrames.
                    fMetricList.warningFrames++;
                    if (frameMs > getErrorLevelMs()) {
                        fMetricList.errorFrames++;
                        // The first error frame of a run only sets the flag and each following one
                        // counts, so three error frames in a row give consecutiveJankFrames 2.
                        if (isPrevJanky) {
                            fMetricList.consecutiveJankFrames++;
                        } else {
                            isPrevJanky = true;
                        }
                        if (frameMs > DEFAULT_FROZEN_JANKY_MS) {
                            fMetricList.frozenFrames++;
                        }
                    } else {
                        // A warning frame that is not an error ends the run. Fast frames end it
                        // too.
                        isPrevJanky = false;
                    }
                } else {
                    isPrevJanky = false;
                    if(!isUseLightRecord) {
                        // While light record stays off, the null placeholder keeps
                        // warningFrameList aligned with frameCount: entry i belongs to frame i and
                        // is null when that frame was fast.
                        fMetricList.warningFrameList.add(null);
                    }
                }
                fMetricList.frameCount++;
            }
        }

        /**
         * Builds the breakdown for one slow frame: each stage whose bit is set in mTrackingFlags
         * is converted to milliseconds into its *_INDEX slot, and the other slots stay 0. The
         * total slot reuses delayMs instead of reading the metric again.
         */
        private void handleWarningFrame(FrameStats frameStats, FrameMetrics frameMetrics, int afterJankType, long delayMs) {
            WarningFrame warningFrame = new WarningFrame();
            if ((mTrackingFlags & TOTAL_DURATION) != 0) {
                addDurationItem(warningFrame, TOTAL_INDEX, delayMs);
            }
            if ((mTrackingFlags & INPUT_DURATION) != 0) {
                addDurationItem(warningFrame, INPUT_INDEX, frameMetrics.getMetric(INPUT_INDEX));
            }
            if ((mTrackingFlags & LAYOUT_MEASURE_DURATION) != 0) {
                addDurationItem(warningFrame, LAYOUT_MEASURE_INDEX, frameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION));
            }
            if ((mTrackingFlags & DRAW_DURATION) != 0) {
                addDurationItem(warningFrame, DRAW_INDEX, frameMetrics.getMetric(FrameMetrics.DRAW_DURATION));
            }
            if ((mTrackingFlags & SYNC_DURATION) != 0) {
                addDurationItem(warningFrame, SYNC_INDEX, frameMetrics.getMetric(FrameMetrics.SYNC_DURATION));
            }
            if ((mTrackingFlags & SWAP_DURATION) != 0) {
                addDurationItem(warningFrame, SWAP_INDEX, frameMetrics.getMetric(FrameMetrics.SWAP_BUFFERS_DURATION));
            }
            if ((mTrackingFlags & COMMAND_DURATION) != 0) {
                addDurationItem(warningFrame, COMMAND_INDEX, frameMetrics.getMetric(FrameMetrics.COMMAND_ISSUE_DURATION));
            }
            if ((mTrackingFlags & ANIMATION_DURATION) != 0) {
                addDurationItem(warningFrame, ANIMATION_INDEX, frameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION));
            }
            if ((mTrackingFlags & DELAY_DURATION) != 0) {
                addDurationItem(warningFrame, DELAY_INDEX, frameMetrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION));
            }
            // The number of frames dropped before this callback, copied from the listener
            // argument.
            warningFrame.jankType = afterJankType;

            frameStats.warningFrameList.add(warningFrame);
        }

        void addDurationItem(WarningFrame warningFrame, int index, long itemDuration) {
            // Rounds nanoseconds to the nearest millisecond: (16,600,000 + 500,000) / 1,000,000 =
            // 17, while 1,499,999 rounds to 1. Negative inputs are skipped, leaving the slot at 0.
            int itemDurationMs = (int) ((itemDuration + NANOS_ROUNDING_VALUE) / NANOS_PER_MS);
            if (itemDuration >= 0) {
                warningFrame.durations[index] = itemDurationMs;
            }
        }

        /**
         * Starts the shared thread only when none exists, so later instances reuse it; stop leaves
         * it running.
         */
        FrameMetricsApi24Impl(int metric) {
            mTrackingFlags = metric;
            if (FrameMetricsApi24Impl.sHandlerThread == null) {
                FrameMetricsApi24Impl.sHandlerThread =
                        new SafeHandlerThread("FrameMetricsAggregator");
                FrameMetricsApi24Impl.sHandlerThread.start();
                FrameMetricsApi24Impl.sHandler = new Handler(
                        FrameMetricsApi24Impl.sHandlerThread.getLooper());
            }
        }

        /**
         * Linear scan under the lock; returns null for a window that was never added or has
         * already been removed.
         */
        private WeakReference<Window> getWindowRef(Window window) {
            synchronized (mWindowListLock) {
                for(WeakReference<Window> ref : fMetricListMap.keySet()) {
                    if(ref.get() == window) {
                        return ref;
                    }
                }
            }
            return null;
        }

        /**
         * Reads mWindows rather than the map, and skips references whose Window has been
         * collected.
         */
        @Override
        public boolean isWindowAdded(Window window) {
            for(WeakReference<Window> ref : mWindows) {
                Window cur = ref.get();
                if(cur != null && cur == window) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The listener is bound to sHandler, so onFrameMetricsAvailable runs on the shared thread.
         * Adding the same window twice creates a second key and stats entry, and lookups return
         * whichever key the scan meets first.
         */
        @Override
        public void add(Window window) {
            window.addOnFrameMetricsAvailableListener(this, sHandler);
            WeakReference<Window> ref = new WeakReference<>(window);
            synchronized (mWindowListLock) {
                fMetricListMap.put(ref, new FrameStats());
            }
            mWindows.add(ref);
        }

        @Override
        public void exec(Runnable runnable) {
            if(sHandler == null) {
                return;
            }
            sHandler.post(runnable);
        }

        @Override
        public FrameStats remove(Window window) {
            // The break matters: continuing the for-each after removing from the list would throw
            // ConcurrentModificationException.
            for(WeakReference<Window> ref : mWindows) {
                if(ref != null && ref.get() == window) {
                    mWindows.remove(ref);
                    break;
                }
            }
            WeakReference<Window> ref = getWindowRef(window);
            if(ref != null) {
                synchronized (mWindowListLock) {
                    window.removeOnFrameMetricsAvailableListener(this);
                    return fMetricListMap.remove(ref);
                }
            }
            return null;
        }

        @Override
        public void stop() {
            // Detaches from every window still alive, then forgets all windows and stats; the
            // instance can add windows again afterwards.
            for(WeakReference<Window> ref : mWindows) {
                if(ref != null) {
                    Window window = ref.get();
                    if(window != null) {
                        window.removeOnFrameMetricsAvailableListener(this);
                    }
                }
            }
            mWindows.clear();
            synchronized (mWindowListLock) {
                fMetricListMap.clear();
            }
        }

        @Override
        public FrameStats getMetrics(Window window) {
            final WeakReference<Window> ref = getWindowRef(window);
            if (ref != null) {
                synchronized (mWindowListLock) {
                    return fMetricListMap.get(ref);
                }
            }
            return null;
        }

        @Override
        public void reset() {
            synchronized (mWindowListLock) {
                // Swaps in fresh FrameStats but keeps the windows and listeners; callers holding
                // an old object keep its final counts.
                for (Map.Entry<WeakReference<Window>, FrameStats> entry : fMetricListMap.entrySet()) {
                    entry.setValue(new FrameStats());
                }
            }
        }

        @Override
        public void setLightRecord(boolean bool) {
            this.isUseLightRecord = bool;
        }
    }

    /**
     * HandlerThread whose run returns early when the thread already has a Looper, and which
     * swallows a RuntimeException from the loop so the thread simply ends.
     */
    private static final class SafeHandlerThread extends HandlerThread {
        SafeHandlerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                if (Looper.myLooper() != null) {
                    return;
                }
                super.run();
            } catch (RuntimeException ignore) {
            }
        }
    }

    /**
     * Implementation used before API 24: it stores the two thresholds, and each tracking method
     * does nothing or returns null or false.
     */
    private static class FrameMetricsBaseImpl {
        /*package*/ FrameMetricsBaseImpl() { }

        private float warningLevelMs;
        protected float getWarningLevelMs() {
            return warningLevelMs;
        }

        /*package*/ void setWarningLevelMs(float ms) {
            warningLevelMs = ms;
        }

        private float errorLevelMs;
        protected float getErrorLevelMs() {
            return errorLevelMs;
        }

        /*package*/ void setErrorLevelMs(float ms) {
            errorLevelMs = ms;
        }

        public void add(Window window) {}
        public void exec(Runnable runnable) {}

        public void setLightRecord(boolean bool) {}
        public boolean isWindowAdded(Window window) {
            return false;
        }
        public FrameStats remove(Window window) {
            return null;
        }
        public void stop() {}
        public FrameStats getMetrics(Window window) { return null; }
        public void reset() {}
    }

    /**
     * Per-window counters. warningFrames includes errorFrames, which include frozenFrames.
     * frameCount counts every delivered frame, so warningFrames / frameCount is the slow-frame
     * share.
     */
    public static class FrameStats {
        public int warningFrames = 0;
        public int errorFrames = 0;
        public int consecutiveJankFrames = 0;
        public int frozenFrames = 0;
        public int frameCount = 0;
        public List<WarningFrame> warningFrameList = new ArrayList<>();
    }

    /**
     * durations holds milliseconds indexed by the *_INDEX constants, 0 where untracked; jankType
     * is the dropped-frame count from the callback.
     */
    public static class WarningFrame {
        public int jankType;
        public long[] durations = new long[LAST_INDEX + 1];
    }
}
