/*
 * Keeps media time without ticking by anchoring a media position to a real-time instant and
 * scaling the real time elapsed since then by the speed. startAt sets the anchor, and every read
 * extrapolates from it.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.SystemClock;

/**
 * The playback clock of the edit player: a media time (µs) that runs from a start point at the
 * playback speed.
 */
class StandaloneMediaClock {
    private long mBaseMediaTimeUs;
    private long mBaseRealTimeUs;
    private float mSpeed = 1f;

    private static long nowUs() {
        return SystemClock.elapsedRealtime() * 1000;
    }

    /**
     * The media time now.
     */
    long getCurrentTimeUs() {
        // Example: anchored at 2,000,000 µs, 500,000 real µs later at speed 2 this gives
        // 3,000,000.
        return mBaseMediaTimeUs + (long) ((nowUs() - mBaseRealTimeUs) * mSpeed);
    }

    void startAt(long mediaTimeUs) {
        mBaseMediaTimeUs = mediaTimeUs;
        mBaseRealTimeUs = nowUs();
    }

    /**
     * Moves the clock to mediaTimeUs only when that is ahead of it, so the clock never runs back.
     */
    void startAtIncrase(long mediaTimeUs) {
        if (mediaTimeUs > getCurrentTimeUs()) {
            startAt(mediaTimeUs);
        }
    }

    /**
     * How long (real µs) until the clock reaches ptsUs; negative when it is past.
     */
    long getOffsetFrom(long ptsUs) {
        // Dividing by the speed turns media µs into real µs. At speed 2, a frame 100,000 media µs
        // ahead is 50,000 real µs away.
        return (long) ((ptsUs - getCurrentTimeUs()) / mSpeed);
    }

    float getSpeed() {
        return mSpeed;
    }

    /**
     * The clock keeps its place and runs at the new speed from now on.
     */
    void setSpeed(float speed) {
        // Re-anchors at the current time under the old speed before switching, so time already
        // elapsed is not rescaled by the new speed.
        startAt(getCurrentTimeUs());
        mSpeed = speed;
    }
}
