/*
 * Base for pitch-view effects: subclasses draw from startTime and duration, which callers set
 * before drawing, and report through isFinished when they are done. Both times default to 0.
 */
package com.zaltatro.fanxing.core.modul.liveroom.view.effect;

import android.graphics.Canvas;

/**
 * A short animation drawn over the pitch view, frame by frame at the view's drawing time, until
 * it is finished.
 */
public abstract class PitchEffect {
    protected long startTime;
    protected long duration;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public abstract void draw(Canvas canvas, long drawingTime);

    public abstract boolean isFinished();
}
